/*
 * Receives a zone lookup result: the zone found, or no zone.
 */
package lt.renvobex.mcity.palanga.location2;

import lt.renvobex.mcity.palanga.model.Zone;

public interface ZoneListener
{
	void onZone(Zone z); 
	void onNoZone();
}
