/*
 * Runs requests against the local operator server that OperatorHost starts for each test: setting
 * auto payment and syncing a parking created elsewhere, starting a bank payment, and registering a
 * push id. Callback results arrive through OperatorHost and are taken in order with next(). Tests
 * that create a parking first update the zones, so zone "201" exists locally.
 */
package lt.renvobex.mcity.palanga.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gcm.GCMRegistrar;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.gcm.GcmServerRegistration;
import lt.renvobex.mcity.palanga.model.Vehicle;
import lt.renvobex.mcity.palanga.transaction.Transaction;
import lt.renvobex.mcity.palanga.util.ParkingData;
import operator.OperatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParkingRequestsTest extends OperatorHost {

	@Test
	public void autoPaymentIsSetAndActiveParkingIsSynced() throws Exception {
		assertTrue(new UpdateSystem(app).updateZones());
		ParkingData.updatePlate(app, new Vehicle("ABC123", 0, 0));
		service.submitAutoPayment(app, "ABC123", 1, this);
		// next() waits for and returns the oldest queued callback value; here that is the action
		// number passed to onActionComplete.
		assertEquals(77, next());
		assertEquals(1, ParkingData.getPlateByName(app, "ABC123").autoPayment);

		// parked from another phone, then synced here
		Transaction t = new TransactionRequest(app).createParking("ABC123", "201", "0", "1", "60");
		new UpdateTask(app, 21, this, false).execute(ParkingData.getPlatesString(app), "", "Palanga");
		assertEquals(21, next());
		service.reloadTransactions();
		assertEquals(t.id, service.getTransactions().get(0).id);
		assertEquals(1, ParkingData.getPlateByName(app, "ABC123").autoPayment);
	}

	@Test
	public void bankPaymentPageLeadsBackToTheTransaction() {
		assertTrue(new UpdateSystem(app).updateZones());
		Transaction t = new TransactionRequest(app).createParking("ABC123", "201", "0", "1", "60");
		ParkingRequests requests = new ParkingRequests(app);
		// The stored payment HTML must contain the server's bank page link with this transaction's
		// id; the same call with "2" as its last argument is expected to fail.
		assertTrue(requests.initPayment("11", t.id, "1"));
		assertTrue(AppData.paymentHtml.contains(OperatorServer.url() + "/bank/pay?sTransactionID=" + t.id + "\""));
		assertFalse(requests.initPayment("11", t.id, "2"));
	}

	@Test
	public void pushIdIsRegistered() throws Exception {
		GCMRegistrar.register(app, "YOUR_GCM_SENDER_ID");
		String id = GCMRegistrar.getRegistrationId(app);
		new GcmServerRegistration(app).registerOnServer(id);
		// The server's record is polled with await, so the test passes as soon as the id shows up
		// there and fails after the await loop's time limit.
		await(() -> OperatorServer.registeredDevices().contains(id));
	}
}
