package lt.renvobex.mcity.palanga.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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
		assertEquals(24, zone.endTime.hours);
		assertArrayEquals(new int[]{1, 5}, zone.workdays);
		assertEquals("0,30", zone.priceText);
		assertEquals("1,20", zone.formatPrice());
		assertEquals(true, zone.isRoot());
		assertEquals("Parking", RuntimeEnvironment.getApplication().getString(R.string.app_name));
	}
}
