/*
 * Tests that GpsManager and ZoneLocator map a location to the zone whose polygon holds it, using
 * zones and polygons from ZoneFixtures. listeningGps registers recording listeners and then starts
 * the manager. deviceFix sends a fix with a given accuracy through the shadow LocationManager and
 * idles the looper. The cases are a precise fix inside the second of two adjacent squares,
 * polygons skipped for an unknown zone or a single point, and a rough fix handed to each listener
 * once after the timeout.
 */
package lt.renvobex.mcity.palanga.location2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lt.renvobex.mcity.palanga.model.Zone;

@RunWith(RobolectricTestRunner.class)
public class ZoneLocatorTest {

	private Context ctx;
	/**
	 * Each report in order: a zone id, null for no zone, or "unavailable".
	 */
	private final List<String> located = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		ctx = ZoneFixtures.setUp("1");
	}

	/**
	 * The listeners are added before start so each one hears the first result.
	 */
	private GpsManager listeningGps(int listeners) {
		GpsManager gps = new GpsManager(ctx);
		for (int i = 0; i < listeners; i++) {
			gps.addListener(new LocationZoneListener() {
				@Override
				public void onZoneLocated(Zone zone, double longitude, double latitude) {
					located.add(zone == null ? null : zone.id);
				}

				@Override
				public void onLocationUnavailable() {
					located.add("unavailable");
				}
			});
		}
		gps.start(null);
		return gps;
	}

	private void deviceFix(double lat, double lng, float accuracy) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(accuracy);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		ZoneFixtures.idle();
	}

	@Test
	public void deviceLocationPicksTheZoneWhosePolygonHoldsIt() {
		ZoneFixtures.addZone(ctx, "11", "1", "1", "#FF0000");
		ZoneFixtures.addZone(ctx, "12", "1", "1", "#00FF00");
		// Two squares share the edge at latitude 55.1: zone 11 lies below it and zone 12 above.
		ZoneFixtures.addPolygon(ctx, 1, 11, 55.0, 21.0, 55.0, 21.1, 55.1, 21.1, 55.1, 21.0);
		ZoneFixtures.addPolygon(ctx, 2, 12, 55.1, 21.0, 55.1, 21.1, 55.2, 21.1, 55.2, 21.0);
		listeningGps(1);
		// Near the last corner of an open ring: the edge back to the first point counts.
		deviceFix(55.18, 21.02, 10);
		// Exactly one report, from the single listener.
		assertEquals("[12]", located.toString());
	}

	@Test
	public void polygonsWithoutAKnownZoneOrWithOnePointAreSkipped() {
		ZoneFixtures.addZone(ctx, "11", "1", "1", "#FF0000");
		// Zone 99's polygon covers the whole area, but zone 99 is not in the zone table, so that
		// polygon is passed over.
		ZoneFixtures.addPolygon(ctx, 1, 99, 54.9, 20.9, 54.9, 21.2, 55.2, 21.2, 55.2, 20.9);
		// A single point encloses nothing, so this polygon cannot match.
		ZoneFixtures.addPolygon(ctx, 2, 11, 55.05, 21.05);
		ZoneFixtures.addPolygon(ctx, 3, 11, 55.0, 21.0, 55.0, 21.1, 55.1, 21.1, 55.1, 21.0);
		// findZone takes longitude first, so (21.05, 55.05) lies inside object 3's square.
		assertEquals("11", ZoneLocator.findZone(ctx, 21.05, 55.05, false).id);
	}

	@Test
	public void afterTheTimeoutEachListenerGetsTheRoughFixOnce() {
		ZoneFixtures.addZone(ctx, "11", "1", "1", "#FF0000");
		ZoneFixtures.addPolygon(ctx, 1, 11, 55.0, 21.0, 55.0, 21.1, 55.1, 21.1, 55.1, 21.0);
		listeningGps(2);
		// An accuracy of 500 makes this a rough fix.
		deviceFix(55.05, 21.05, 500);
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		// After 11 seconds of looper time, each of the two listeners gets zone 11 exactly once.
		assertEquals("[11, 11]", located.toString());
	}
}
