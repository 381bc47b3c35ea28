package lt.renvobex.mcity.palanga.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import org.json.JSONArray;

import java.util.ArrayList;

import syrelix.Parking.R;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.controllers.BadgeUpdater;
import lt.renvobex.mcity.palanga.transaction.Transaction;
import lt.renvobex.mcity.palanga.util.Logger;
import lt.renvobex.mcity.palanga.util.ParkingData;

/**
 * Local reminders for running parkings, delivered through LocalNotificationReceiver:
 * a "type_message" alarm AppData.notificationInterval before a parking's automatic stop (or, with
 * no stop time, at the next whole interval since its start) while the push reminder is on, and a
 * "type_badge_count" alarm at each stop time that counts the launcher badge down. The badge holds
 * the number of running parkings. Scheduled request codes are kept in AppData.alarmIds so they can
 * be cancelled when the parkings or the settings change.
 */
public class ReminderScheduler {

	/**
	 * Each reschedule numbers its alarms again from here, one code per alarm.
	 */
	private static final int FIRST_REQUEST_CODE = 7000;

	private final Context context;

	public ReminderScheduler(Context context) {
		// Keeps the application context, so no activity is held by this scheduler.
		this.context = context.getApplicationContext();
	}

	/** A parking was started. */
	public void saveState() {
		reschedule();
	}

	/** A parking ended. */
	public void updateState() {
		reschedule();
	}

	/** A parking was stopped. */
	public void clearState() {
		reschedule();
	}

	/** The running parkings were synced from the server. */
	public void save() {
		reschedule();
	}

	public void setNotificationInterval(long interval) {
		AppData.notificationInterval = interval;
		reschedule();
	}

	public void setPushEnabled(boolean enabled) {
		AppData.notificationReminder = enabled;
		reschedule();
	}

	public void showMessage(String message, int id) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setTicker(message)
				.setAutoCancel(true);
		// With no launch intent, the notification has no tap action.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, builder.getNotification());
	}

	private void reschedule() {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Alarms are matched by component and request code; extras are ignored, so a bare intent
		// with the stored code cancels the alarm.
		for (int i = 0; i < AppData.alarmIds.length(); i++) {
			// Entries that are not ints read as -1 and are skipped.
			int code = AppData.alarmIds.optInt(i, -1);
			if (code >= 0) {
				alarmManager.cancel(pendingIntent(new Intent(context, LocalNotificationReceiver.class), code));
			}
		}

		JSONArray codes = new JSONArray();
		int code = FIRST_REQUEST_CODE;
		int running = 0;
		long now = System.currentTimeMillis();
		long interval = AppData.notificationInterval;
		ArrayList<Transaction> transactions = ParkingData.getTransactions(context, false);
		for (Transaction t : transactions) {
			// autoStopTime is in seconds; 0 means no stop time. Parkings already past their stop
			// are neither counted nor scheduled.
			long end = t.autoStopTime * 1000L;
			if (t.autoStopTime > 0 && end <= now) {
				continue;
			}
			running++;
			if (t.autoStopTime > 0) {
				Intent badge = new Intent(context, LocalNotificationReceiver.class);
				badge.putExtra("notification_TYPE", "type_badge_count");
				// RTC does not wake the device; if it is asleep, the badge update arrives at the
				// next wake.
				alarmManager.set(AlarmManager.RTC, end, pendingIntent(badge, code));
				codes.put(code++);
			}
			if (AppData.notificationReminder && interval > 0) {
				long at;
				String text;
				if (t.autoStopTime > 0) {
					// If the interval is longer than the time left, at is not after now and no
					// reminder is set.
					at = end - interval;
					text = context.getString(R.string.reminder_parking_ends, t.plateNumber, t.endTime);
				} else {
					long start = t.startTimeSeconds * 1000L;
					// Example: start 10:00, now 10:50, interval 30 min. 50/30 = 1, so intervals =
					// 2 and the alarm is at 11:00. The max keeps a start time in the future from
					// going below one interval.
					long intervals = Math.max(0, (now - start) / interval) + 1;
					at = start + intervals * interval;
					// Minutes since start for the text: 2 × 1,800,000 / 60,000 = 60.
					text = context.getString(R.string.reminder_parking_running, t.plateNumber, (int) (intervals * interval / 60000L));
				}
				if (at > now) {
					Intent message = new Intent(context, LocalNotificationReceiver.class);
					message.putExtra("notification_TYPE", "type_message");
					message.putExtra("notification_message", text);
					// One notification id per parking, taken from its id.
					message.putExtra("notification_id_field", t.id.hashCode());
					message.putExtra("notification_show_time", at);
					alarmManager.set(AlarmManager.RTC_WAKEUP, at, pendingIntent(message, code));
					codes.put(code++);
				}
			}
		}
		// Stored only after every alarm is set, so the next pass cancels exactly these codes.
		AppData.alarmIds = codes;
		// Counts every running parking, including those with no stop time.
		AppData.badgeCount = running;
		try {
			BadgeUpdater.setCount(running, context);
		} catch (RuntimeException e) {
			// ShortcutBadger needs a home launcher to resolve; without one there is no badge.
			Logger.warning("ReminderScheduler", "No launcher badge: " + e);
		}
		// Saved so a later process can still cancel these alarms.
		AppData.saveAppData(context);
	}

	private PendingIntent pendingIntent(Intent intent, int requestCode) {
		return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
