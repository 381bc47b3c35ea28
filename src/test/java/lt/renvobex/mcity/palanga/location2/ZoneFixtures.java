/*
 * Shared setup for the zone tests. setUp clears ServiceController's static service field,
 * registers a fresh CounterService binder, binds it, idles until the connection arrives, makes
 * AsyncTasks run inline and sets the current city id. addZone inserts a zone row with fixed tariff
 * fields, and addPolygon writes polygon points straight into coordinates.sqlite. Screen gives
 * MainListener empty callbacks so each test overrides only what it records.
 */
package lt.renvobex.mcity.palanga.location2;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.database.CoordinatesAdapter;
import lt.renvobex.mcity.palanga.database.ZoneAdapter;
import lt.renvobex.mcity.palanga.mainscreen.MainListener;
import lt.renvobex.mcity.palanga.model.Vehicle;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.service.CounterService;
import lt.renvobex.mcity.palanga.service.ServiceController;

/** Test data: a bound CounterService, zones in the zone table and their polygons. */
public final class ZoneFixtures {

	/** Binds a fresh CounterService for this test's application; AsyncTasks run on the spot. */
	public static Context setUp(String cityId) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The field is static, so clearing it makes getService bind again instead of returning a
		// service left by an earlier test.
		Field f = ServiceController.class.getDeclaredField("service");
		f.setAccessible(true);
		f.set(null, null);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(ctx, CounterService.class), Robolectric.setupService(CounterService.class).onBind(null));
		// Starts the bind; the idle that follows delivers the connection.
		ServiceController.getService(ctx);
		idle();
		// Executes AsyncTasks synchronously on the caller's thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AppData.lastSelectedCityID = cityId;
		return ctx;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void addZone(Context ctx, String id, String cityId, String streetType, String color) {
		ZoneAdapter dba = new ZoneAdapter(ctx);
		dba.open();
		// Only the id, the names "Zone <id>" and "About <id>", the color, the city and the street
		// type vary; the other values are the same for every zone.
		dba.insertZone(id, "0", "Zone " + id, "About " + id, "1.20", "8.00", "20.00", "1-7", "15", color, 0, null,
				cityId, streetType, "1", "1332", "", "");
		dba.close();
	}

	/** A polygon of the given zone, as (latitude, longitude) pairs, stored like the zone map. */
	public static void addPolygon(Context ctx, int objectId, int zoneId, double... latLng) {
		// OPEN_READWRITE does not create a file, so the adapter is built first; the next line
		// relies on coordinates.sqlite existing afterwards.
		new CoordinatesAdapter(ctx);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("coordinates.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		for (int i = 0; i < latLng.length; i += 2) {
			// Each pair is stored as (objectId, zoneId, longitude, latitude, i), so the order
			// column takes the even indexes; for example, four corners get 0, 2, 4 and 6.
			db.execSQL("INSERT INTO COORDINATES VALUES (?,?,?,?,?)", new Object[]{objectId, zoneId, latLng[i + 1], latLng[i], i});
		}
		db.close();
	}

	/** A main screen that ignores what a test does not record. */
	public static class Screen implements MainListener {
		@Override
		public void onZoneSelected(Zone zone, boolean close) {
		}

		@Override
		public void onPlateSelected(Vehicle plate) {
		}

		@Override
		public void onInfoRequested() {
		}

		@Override
		public void onHelpRequested() {
		}
	}
}
