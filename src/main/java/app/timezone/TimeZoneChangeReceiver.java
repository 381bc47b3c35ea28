/*
 * On each broadcast, reads the "time-zone" extra, falls back to the JVM's default zone when it is
 * absent, and makes the result Joda Time's default so Joda dates follow the system.
 */
package app.timezone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.TimeZone;

import org.joda.time.DateTimeZone;

/**
 * Follows the system's time zone: on TIMEZONE_CHANGED it makes the new zone Joda Time's default.
 */
public class TimeZoneChangeReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String id = intent.getStringExtra("time-zone");
        TimeZone zone = id != null ? TimeZone.getTimeZone(id) : TimeZone.getDefault();
        try
        {
            DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone));
        } catch (IllegalArgumentException e)
        {
            // Joda could not map this zone, so its earlier default stays in force.
            Log.w("TimeZoneChangeReceiver", "Unknown time zone " + id);
        }
    }
}
