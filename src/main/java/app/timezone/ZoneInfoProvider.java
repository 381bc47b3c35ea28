package app.timezone;

import android.content.Context;

import java.io.IOException;
import java.util.Set;

import org.joda.time.DateTimeZone;
import org.joda.time.tz.Provider;

/**
 * Time zone provider for Joda Time that reads the zone data joda-time ships inside its own jar.
 */
public class ZoneInfoProvider implements Provider
{
    private final org.joda.time.tz.ZoneInfoProvider zoneData;

    public ZoneInfoProvider(Context context) throws IOException
    {
        // Loads the zone index from this classpath folder inside the joda-time jar. An IOException
        // from that read leaves this constructor.
        zoneData = new org.joda.time.tz.ZoneInfoProvider("org/joda/time/tz/data");
    }

    @Override
    public DateTimeZone getZone(String id)
    {
        // Both lookups go straight to joda-time's provider.
        return zoneData.getZone(id);
    }

    @Override
    public Set<String> getAvailableIDs()
    {
        return zoneData.getAvailableIDs();
    }
}
