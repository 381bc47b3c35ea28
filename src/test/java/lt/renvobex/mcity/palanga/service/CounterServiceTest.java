/*
 * Runs parking operations of the counter service against the operator test server. A smart parking
 * is ordered, polled after the server clock moves on, given SMS reminders and an auto-stop time,
 * and then stopped. A parking the server no longer knows is removed. Each call passes the test as
 * its listener, and next() yields the reply that the following assertion checks.
 */
package lt.renvobex.mcity.palanga.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import lt.renvobex.mcity.palanga.api.OperatorHost;
import lt.renvobex.mcity.palanga.api.UpdateSystem;
import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.model.Vehicle;
import lt.renvobex.mcity.palanga.transaction.Transaction;
import lt.renvobex.mcity.palanga.util.ParkingData;
import operator.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CounterServiceTest extends OperatorHost {

	@Test
	public void parkingIsCreatedPolledRemindedGivenAStopTimeAndStopped() throws Exception {
		// The zone list must load first, so that zone "201" can be found for the order.
		assertTrue(new UpdateSystem(app).updateZones());
		ParkingSession order = new ParkingSession(app);
		order.setVehicle(new Vehicle("ABC123", 1, 0));
		order.setZone(ParkingData.getZoneById(app, "201"));
		order.setFixedTime(120);
		service.submitOrder(order, this);
		Transaction t = (Transaction) next();
		assertEquals(1, t.status);
		ParkingData.saveTransaction(app, t);
		service.addTransaction(t);

		// Moves the test server's clock 40 minutes on, so the poll reports a cost for time already
		// parked.
		OperatorServer.advance(40 * 60 * 1000L);
		service.requestTransaction(t.id, this);
		assertEquals(90.0, ((Transaction) next()).parkingCost, 0);
		service.setSmsAllowed(t.id, true, this);
		assertEquals(1, ((Transaction) next()).smsReminder);
		// The auto-stop time is in seconds: three hours past WEDNESDAY_10AM.
		long stop = WEDNESDAY_10AM / 1000 + 3 * 3600;
		service.updateTransactionTime(t.id, stop, this);
		assertEquals(stop, ((Transaction) next()).autoStopTime);
		service.stopTransaction(t, this);
		Transaction stopped = (Transaction) next();
		assertEquals(3, stopped.status);
		assertEquals(90.0, stopped.parkingCost, 0);
	}

	@Test
	public void aParkingTheServerNoLongerKnowsIsDroppedWithEveryCopy() throws Exception {
		// Two copies with the same id "7000001" are held, and a single "Transaction not found"
		// reply must remove both.
		for (int i = 0; i < 2; i++) {
			service.addTransaction(new Transaction(0, 1000, 1, 0, "ABC123", "201", 0, 0, 0, "7000001", 0, "smart", "2", false));
		}
		service.requestTransaction("7000001", this);
		assertEquals("Transaction not found", next());
		assertEquals(0, service.getTransactionCount());
	}
}
