/*
 * Reacts to an alarm broadcast whose intent extras carry a notification id, plates number, city
 * symbols, zone symbol and end time. It passes them to the application's parking manager to show a
 * notification, but only if the end time is still in the future.
 */
package lt.renvobex.mcity.palanga.Parking.brreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import syrelix.Parking.MyApplication;

import org.joda.time.DateTime;

public class AlarmBrReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        int notificationId = intent.getIntExtra("EXTRA_NOTIFICATION_ID", 0);

        String platesNumber = intent.getStringExtra("EXTRA_PLATES_NUMBER");
        String citySymbols = intent.getStringExtra("EXTRA_CITY_SYMBOLS");
        String zoneSymbol = intent.getStringExtra("EXTRA_ZONE_SYMBOL");
        // A missing end time reads as 0, which is never after the current time, so such a
        // broadcast shows nothing.
        long endMillis = intent.getLongExtra("EXTRA_END_MILLIS", 0);

        // Only notify while the parking period has not ended yet
        long nowMillis = new DateTime().getMillis();
        if (endMillis > nowMillis)
            MyApplication.getInstance().parkingManager.showNotification(notificationId, platesNumber, citySymbols, zoneSymbol, endMillis);
    }

}
