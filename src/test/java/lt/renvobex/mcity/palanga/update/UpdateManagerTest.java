package lt.renvobex.mcity.palanga.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import lt.renvobex.mcity.palanga.api.OperatorHost;
import lt.renvobex.mcity.palanga.api.ParkingRequests;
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
		UpdateManager manager = new UpdateManager(app, this);
		manager.setSilent(true);
		manager.runUpdates();
		await(() -> results.contains("done"));
		assertEquals(Arrays.asList((Object) 5, 1, 3, 7, "done"), results);

		assertEquals("2", ParkingData.getCityByName(app, "Palanga").cityId);
		assertEquals("Resort zone", ParkingData.getZoneById(app, "201").name);
		CoordinatesAdapter map = new CoordinatesAdapter(app);
		map.open2();
		assertEquals(7, map.getZoneIds().size());
		assertEquals(101, new ZonePolygon(map.getZoneCoordinates(map.getZoneIds().get(0))).zoneId);
		map.close();
		assertEquals(3, ParkingData.getPaymentMethods(app).size());
		assertEquals("3", AppData.paymentVersion);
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
