package lt.renvobex.mcity.palanga.location2;

import lt.renvobex.mcity.palanga.model.Zone;

public interface LocationZoneListener {
	/*
		zone == null means nothing found
	 */
	void onZoneLocated(Zone zone, double longitude, double latitude);
	/**
	 * Called when the fix timeout passes with no fix stored at all.
	 */
	void onLocationUnavailable();
}
