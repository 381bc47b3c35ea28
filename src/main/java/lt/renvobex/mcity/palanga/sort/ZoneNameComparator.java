/*
 * Despite its name, orders Zone objects by streetTypeId using that field's compareTo; the raw
 * compare casts both arguments to Zone.
 */
package lt.renvobex.mcity.palanga.sort;

import java.util.Comparator;

import lt.renvobex.mcity.palanga.model.Zone;

public class ZoneNameComparator implements Comparator
{
    @Override
    public int compare(Object zone1, Object zone2)
    {
       return compareZones((Zone) zone1, (Zone) zone2);
    }

    public int compareZones(Zone zone1, Zone zone2)
    {
        return zone1.streetTypeId.compareTo(zone2.streetTypeId);
    }
}
