package app.timezone;

import android.content.Context;
import android.content.IntentFilter;

import java.io.IOException;

import org.joda.time.DateTimeZone;

/**
 * Android-specific time zone data setup for Joda Time.
 */
public final class JodaTimeZoneSetup
{
    /**
     * Not synchronized or volatile, so concurrent first calls can both initialize.
     */
    private static boolean initialized = false;

    /**
     * Initializes the time zone database backing Joda Time, once.
     *
     * <p>Also registers a broadcast receiver for time zone changes.</p>
     */
    public static void initialize(Context context)
    {
        if (!initialized)
        {
            // Set before setProvider, so if reading the zone data fails this method never retries;
            // later calls return without a provider or receiver.
            initialized = true;
            try
            {
                DateTimeZone.setProvider(new ZoneInfoProvider(context));
            } catch (IOException e)
            {
                // The IOException is not attached as the cause.
                throw new RuntimeException("Could not read ZoneInfoMap");
            }
            // monitor time zone changes announced by the system
            context.getApplicationContext()
                    .registerReceiver(new TimeZoneChangeReceiver(),
                            new IntentFilter("android.intent.action.TIMEZONE_CHANGED"));
        }
    }
}
