/*
 * Handles local notification broadcasts according to their notification_TYPE extra. A badge-count
 * broadcast decrements the stored badge count and pushes it to BadgeUpdater. A message broadcast
 * shows its text through the preferences manager, but only while it is still fresh. Broadcasts
 * without the type extra, or with another type, are ignored.
 */
package lt.renvobex.mcity.palanga.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import syrelix.Parking.MyApplication;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.controllers.BadgeUpdater;

public class LocalNotificationReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context _context, Intent _intent)
	{
		String action = _intent.getStringExtra("notification_TYPE");
		if (action != null)
		{
			if (action.equals("type_badge_count"))
			{
				updateBadgeCount(_context);

			}
			else if (action.equals("type_message"))
			{
				int messageId = _intent.getIntExtra("notification_id_field", 0);

				String message = _intent.getStringExtra("notification_message");
				long time = _intent.getLongExtra("notification_show_time", 0);
				// Messages whose show time is more than 60000 ms in the past are dropped: with now
				// at 200000, a show time of 150000 passes (it is at least 140000) and 130000 does
				// not. A missing show time defaults to 0 and is dropped.
				if (time >= System.currentTimeMillis() - 60000l)
					MyApplication.getPrefsManager().showMessage(message, messageId);
			}
		}
	}

	private void updateBadgeCount(Context _context)
	{
		// Loads first so the decrement applies to the stored count, then saves it back so the next
		// broadcast sees it.
		AppData.loadAppData(_context);
		
		AppData.badgeCount--;
		BadgeUpdater.setCount(AppData.badgeCount, _context);
		
		AppData.saveAppData(_context);
	}

}
