/*
 * Round-trips AppData's static fields through saveAppData and loadAppData: it sets values, saves
 * them, overwrites them with other values and loads them back. lastSelectedCityID is not
 * overwritten before loading, so its check only shows that loading keeps it and does not clear it.
 */
package lt.renvobex.mcity.palanga.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDataTest {

	@Test
	public void appDataSurvivesSaveAndLoad() {
		Context ctx = RuntimeEnvironment.getApplication();
		AppData.lastSelectedCity = "Palanga";
		AppData.lastSelectedCityID = "2";
		AppData.lastSelectedPlate = "ABC123";
		AppData.notificationInterval = 7200000L;
		AppData.badgeCount = 3;
		AppData.tutorialShown = true;
		AppData.alarmIds = new JSONArray().put(7000);
		AppData.saveAppData(ctx);

		AppData.lastSelectedCity = "Vilnius";
		AppData.lastSelectedPlate = "";
		AppData.notificationInterval = 0;
		AppData.badgeCount = 0;
		AppData.tutorialShown = false;
		AppData.alarmIds = new JSONArray();
		AppData.loadAppData(ctx);

		assertEquals("Palanga", AppData.lastSelectedCity);
		assertEquals("2", AppData.lastSelectedCityID);
		assertEquals("ABC123", AppData.lastSelectedPlate);
		assertEquals(7200000L, AppData.notificationInterval);
		assertEquals(3, AppData.badgeCount);
		assertTrue(AppData.tutorialShown);
		assertEquals(7000, AppData.alarmIds.optInt(0));
	}
}
