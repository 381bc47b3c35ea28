/*
 * Checks how a Zone built from a row of text fields gives its hours, workdays and prices, and that
 * a ParkingSession stops its clock at the zone's closing time. The first test reads values
 * straight off the built zone. The second needs the fixtures' context, the service behind
 * ServiceController and the main looper moved on so the session's timer can run.
 */
package lt.renvobex.mcity.palanga.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;

import lt.renvobex.mcity.palanga.location2.ZoneFixtures;
import lt.renvobex.mcity.palanga.service.ServiceController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import syrelix.Parking.R;

@RunWith(RobolectricTestRunner.class)
public class ZoneTest {

	@Test
	public void zoneRowGivesWorkHoursDaysAndIntervalPrice() {
		Zone zone = new Zone("7", "0", "Red", "Centre", "1.20", "8.30", "0", "1-5", "15",
				"#FF0000", null, "1", "1", "1", "1332", "", "");

		assertEquals(8, zone.startTime.hours);
		assertEquals(30, zone.startTime.minutes);
		// An end field of "0" is read as the end of the day, hour 24, not as midnight at the start
		// of it.
		assertEquals(24, zone.endTime.hours);
		assertArrayEquals(new int[]{1, 5}, zone.workdays);
		// The hourly price 1.20 over a 15 minute interval gives 1.20 × 15 / 60 = 0.30, written
		// with a comma as the decimal mark.
		assertEquals("0,30", zone.priceText);
		assertEquals("1,20", zone.formatPrice());
		assertEquals(true, zone.isRoot());
		assertEquals("Parking", RuntimeEnvironment.getApplication().getString(R.string.app_name));
		// Intervals that do not divide an hour are priced by their share of the hourly price.
		assertEquals("0,90", zone("45").priceText);
		// Ninety minutes gives 1.20 × 90 / 60 = 1.80, so intervals longer than an hour scale the
		// same way.
		assertEquals("1,80", zone("90").priceText);
	}

	@Test
	public void aSessionRunningPastTheZonesEndIsHeldAtTheEnd() throws Exception {
		Context ctx = ZoneFixtures.setUp("1");
		ParkingSession session = new ParkingSession(ctx);
		session.setZone(new Zone("7", "0", "Red", "Centre", "1.20", "8.00", "17.30", "1-7", "15",
				"#FF0000", null, "1", "1", "1", "1332", "", ""));
		// end is 450 minutes (27,000,000 ms) after the start, the 7.5 hours from 10:00 to the
		// zone's 17:30 close.
		long wednesday10am = 1894780800000L, end = wednesday10am + 450 * 60 * 1000L;
		// The session is set to start 40 minutes after the close, yet its reading must come back
		// as the close itself.
		session.setStartTime(end + 40 * 60 * 1000L);
		ServiceController.getService(ctx).startTimer(wednesday10am);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(end / 1000, session.getCurrentTimeSeconds());
	}

	private static Zone zone(String interval) {
		return new Zone("7", "0", "Red", "Centre", "1.20", "8.30", "0", "1-5", interval,
				"#FF0000", null, "1", "1", "1", "1332", "", "");
	}
}
