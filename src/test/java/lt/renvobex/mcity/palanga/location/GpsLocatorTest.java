/*
 * Tests how GpsLocator turns a device fix into a city. A shadowed Geocoder returns one address
 * whose locality each test chooses. The setup runs AsyncTasks inline, starts from Vilnius with
 * automatic city detection on, and stores city "2" as Palanga. The tests cover a fix that names a
 * known city, a timeout after which a late fix is ignored, and a main screen that hears of a
 * change only for a city in the table.
 */
package lt.renvobex.mcity.palanga.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.database.CityAdapter;
import lt.renvobex.mcity.palanga.location2.ZoneFixtures;
import lt.renvobex.mcity.palanga.mainscreen.MainListener;

@RunWith(RobolectricTestRunner.class)
// Instrumented so that the timeout's clock is the looper's clock.
@Config(shadows = GpsLocatorTest.LocalityGeocoder.class, instrumentedPackages = "lt.renvobex.mcity.palanga.location")
public class GpsLocatorTest {

	/** The platform geocoder's answer: one address in the given locality. */
	@Implements(Geocoder.class)
	public static class LocalityGeocoder {
		/**
		 * Static and public so a test can choose the answer before the locator asks for it.
		 */
		public static String locality;

		@Implementation
		protected static boolean isPresent() {
			// Reports a geocoder as present so code that checks Geocoder.isPresent goes on to
			// geocode.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(new Locale("lt"));
			address.setLocality(locality);
			return Collections.singletonList(address);
		}
	}

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final List<String> reports = new ArrayList<>();

	private final CityCallback callback = new CityCallback() {
		@Override
		public void onCityFound(String city) {
			reports.add("found " + city);
		}

		@Override
		public void onCityMatched(boolean matched) {
			reports.add("matched " + matched);
		}
	};

	@Before
	public void setUp() {
		// AsyncTasks run on the calling thread, so geocoding has finished by the time idle
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AppData.lastSelectedCity = "Vilnius";
		AppData.autoCity = true;
		AppData.manualCity = false;
		CityAdapter cities = new CityAdapter(ctx);
		cities.open();
		// Palanga has id "2", which a successful lookup must copy into lastSelectedCityID.
		cities.saveCity("2", "Palanga");
		cities.close();
	}

	private void deviceFix() {
		// Idles once so anything the locator posted runs before the fix arrives, and again so the
		// fix's handling runs.
		shadowOf(Looper.getMainLooper()).idle();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(55.917);
		fix.setLongitude(21.068);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void locationGivesTheCity() {
		LocalityGeocoder.locality = "Palanga";
		new GpsLocator(ctx, callback);
		deviceFix();
		assertEquals("[found Palanga]", reports.toString());
		// The id comes from the stored city table, matched by the geocoded name.
		assertEquals("2", AppData.lastSelectedCityID);
	}

	@Test
	public void noFixInTimeIsReportedOnceAndALateFixIsIgnored() {
		new GpsLocator(ctx, callback);
		// 16 seconds of looper time pass before any fix, so only the timeout is reported; the
		// later Palanga fix adds nothing.
		ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
		LocalityGeocoder.locality = "Palanga";
		deviceFix();
		assertEquals("[matched false]", reports.toString());
	}

	@Test
	public void mainScreenWaitsForAFixAndHearsOnlyOfAKnownCity() {
		ZoneFixtures.Screen screen = new ZoneFixtures.Screen() {
			@Override
			public void onCityChanged() {
				reports.add("city changed");
			}
		};
		new GpsLocator(ctx, screen);
		// With the timeout passed and "Ryga" absent from the city table, the screen hears nothing
		// and the last city stays Vilnius.
		ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
		LocalityGeocoder.locality = "Ryga";
		deviceFix();
		assertEquals("[]", reports.toString());
		assertEquals("Vilnius", AppData.lastSelectedCity);

		LocalityGeocoder.locality = "Palanga";
		// A new locator with a known locality calls onCityChanged once and stores the city's name.
		new GpsLocator(ctx, screen);
		deviceFix();
		assertEquals("[city changed]", reports.toString());
		assertEquals("Palanga", AppData.lastSelectedCity);
	}
}
