/*
 * Checks what starting the application sets up: the instance, crash reporting, Joda time zones
 * from ZoneInfoProvider, the city list, the SMS module, the database and the default city. The
 * other tests send system broadcasts, a time zone change and SIM state changes. They idle the main
 * looper so the app's receivers run before the checks.
 */
package syrelix.Parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.acra.ACRA;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.timezone.JodaTimeZoneSetup;
import app.timezone.ZoneInfoProvider;
import lt.renvobex.mcity.palanga.config.AppData;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	@Test
	public void appStartsWithCrashReportsTimeZonesAndSmsModule() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertSame(app, MyApplication.getInstance());
		assertNotNull(ACRA.getErrorReporter());
		assertTrue(DateTimeZone.getProvider() instanceof ZoneInfoProvider);
		assertEquals("Europe/Vilnius", DateTimeZone.forID("Europe/Vilnius").getID());
		assertEquals(6, app.cities.size());
		// The SMS sender and the parking service are one and the same object.
		assertSame(app.smsSender, app.parkingService);
		assertNotNull(app.getDatabase().database);
		assertEquals("Vilnius", AppData.lastSelectedCity);
	}

	@Test
	public void timeZoneChangeIsFollowed() throws Exception {
		// The setup runs once a process; each test has a new application, so register again.
		Field initialized = JodaTimeZoneSetup.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.setBoolean(null, false);
		JodaTimeZoneSetup.initialize(RuntimeEnvironment.getApplication());

		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Tokyo"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Asia/Tokyo", DateTimeZone.getDefault().getID());
	}

	@Test
	public void simChangeIsNoticed() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// Reading the SIM serial needs READ_PHONE_STATE, granted here.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(TelephonyManager.class);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setSimSerialNumber("8937000001");
		// Clearing the stored id first means the value checked below can only come from the
		// broadcast.
		AppData.simCardId = null;

		app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("8937000001", AppData.simCardId);

		// With the SIM absent, the same broadcast clears the stored id.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(AppData.simCardId);
	}
}
