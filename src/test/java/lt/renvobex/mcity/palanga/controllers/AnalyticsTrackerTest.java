/*
 * Records two analytics hits through the application's tracker and checks the parameters each hit
 * carries. The toggle hit must include the screen, the event action, the boolean as "0", and the
 * current city and auto-GPS state taken from AppData. The parking start hit must report the main
 * screen and the duration as "3600.0", with no event value and no &cm2 entry.
 */
package lt.renvobex.mcity.palanga.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import lt.renvobex.mcity.palanga.config.AppData;
import syrelix.Parking.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

	@Test
	public void hitsAreRecordedWithTheAppState() {
		AppData.lastSelectedCity = "Palanga";
		AppData.autoGps = true;
		AnalyticsTracker analytics = MyApplication.getAnalytics();
		analytics.trackToggle("Zones Screen", "User Inputs", "Alert", "Turn Off Auto Zone Detection", false);
		analytics.trackParkingStart(null, 3600, true);

		List<Map<String, String>> hits = analytics.getTracker().getHits();
		assertEquals(2, hits.size());
		Map<String, String> toggle = hits.get(0);
		assertEquals("Zones Screen", toggle.get("&cd"));
		assertEquals("Alert", toggle.get("&ea"));
		assertEquals("0", toggle.get("&ev"));
		assertEquals("Palanga", toggle.get("&cd3"));
		assertEquals("On", toggle.get("&cd6"));
		Map<String, String> start = hits.get(1);
		assertEquals("Main Screen", start.get("&cd"));
		assertEquals("3600.0", start.get("&cm3"));
		assertNull(start.get("&cm2"));
		assertNull(start.get("&ev"));
	}
}
