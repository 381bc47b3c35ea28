/*
 * Runs UpdateManager's steps against the operator test server and checks what they store: city,
 * zone, zone-map and payment data. The test is its own UpdateListener, so each finished step, each
 * failure and the final done are added to results in order. An expected list with no "failed"
 * entry shows that every step succeeded.
 */
package lt.renvobex.mcity.palanga.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import lt.renvobex.mcity.palanga.api.OperatorHost;
import lt.renvobex.mcity.palanga.api.ParkingRequests;
import lt.renvobex.mcity.palanga.api.UpdateSystem;
import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.database.CoordinatesAdapter;
import lt.renvobex.mcity.palanga.model.ZonePolygon;
import lt.renvobex.mcity.palanga.util.ParkingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest extends OperatorHost implements UpdateListener {

	@Test
	public void citiesZonesZoneMapAndPaymentDataAreStored() throws Exception {
		assertTrue(new ParkingRequests(app).loadActiveParking("", "", "Palanga"));
		UpdateManager.queueUpdate(3);
		UpdateManager manager = new UpdateManager(app, this);
		manager.setSilent(true);
		manager.runUpdates();
		await(() -> results.contains("done"));
		// Steps report as 5, 1, 3, 7 in that order, then done; the queued 3 appears only once
		// among them.
		assertEquals(Arrays.asList((Object) 5, 1, 3, 7, "done"), results);
		// the queued zones update ran once; a later run finds nothing to do
		results.clear();
		manager = new UpdateManager(app, this);
		manager.setSilent(true);
		manager.runUpdates();
		// There is no await here: a run with nothing left to do has already reported done when
		// runUpdates returns.
		assertEquals(Arrays.asList((Object) "done"), results);

		assertEquals("2", ParkingData.getCityByName(app, "Palanga").cityId);
		assertEquals("Resort zone", ParkingData.getZoneById(app, "201").name);
		CoordinatesAdapter map = new CoordinatesAdapter(app);
		map.open();
		assertEquals(7, map.getZoneIds().size());
		// The first zone id in the map database yields a polygon for zone 101.
		assertEquals(101, new ZonePolygon(map.getZoneCoordinates(map.getZoneIds().get(0))).zoneId);
		map.close();
		assertEquals(3, ParkingData.getPaymentMethods(app).size());
		assertEquals("3", AppData.paymentVersion);
	}

	@Test
	public void aZoneMapThatCouldNotBeSavedIsFetchedAgainByTheNextRun() throws Exception {
		assertTrue(new ParkingRequests(app).loadActiveParking("", "", "Palanga"));
		File zip = new File(app.getFilesDir(), "coordinates.zip");
		// A directory at the zip's path makes saving the zone map fail, so updateZoneGps reports
		// false.
		assertTrue(zip.mkdirs());
		assertFalse(new UpdateSystem(app).updateZoneGps());
		// Removing the directory lets the next run write the file.
		assertTrue(zip.delete());

		UpdateManager manager = new UpdateManager(app, this);
		manager.setSilent(true);
		manager.runUpdates();
		await(() -> results.contains("done"));
		// The full sequence with no failure shows that this run fetched and stored the map.
		assertEquals(Arrays.asList((Object) 5, 1, 3, 7, "done"), results);
	}

	@Override
	public void onStepCompleted(int step) {
		results.add(step);
	}

	@Override
	public void onStepFailed(int step) {
		results.add("failed " + step);
	}

	@Override
	public void onAllUpdatesDone() {
		results.add("done");
	}
}
