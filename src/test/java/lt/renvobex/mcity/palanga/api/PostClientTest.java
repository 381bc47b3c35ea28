/*
 * Checks the HTTP client's session and error handling against the local operator server. The first
 * test fetches a session for one city, checks that the service timer matches the server clock, and
 * confirms that another city's session stays separate from the shared one. It then moves the
 * server clock so the session expires and must be fetched again. The second test sends requests
 * that the server rejects and checks the message each rejection leaves, and that a failed status
 * check drops the transaction from the service.
 */
package lt.renvobex.mcity.palanga.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import lt.renvobex.mcity.palanga.transaction.Transaction;
import operator.OperatorServer;
import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostClientTest extends OperatorHost {

	@Test
	public void sessionIsFetchedAndRenewedOnExpiryAndTheTimerFollowsTheServer() throws Exception {
		assertTrue(new ParkingRequests(app).loadActiveParking("", "", "Palanga"));
		String first = MyApplication.getSessionStore().getSessionId(app, "Palanga");
		assertFalse(first.equals(""));
		// The service timer is expected to take the server's time, within 5 s.
		assertTrue(Math.abs(service.getTimerValue() - WEDNESDAY_10AM) < 5000);
		// the other city's session, fetched on its own thread, does not become the shared one
		await(() -> !MyApplication.getSessionStore().getSessionId(app, "Vilnius").equals(""));
		Thread.sleep(100);
		assertNotEquals(MyApplication.getSessionStore().getSessionId(app, "Vilnius"), SessionHelper.sessionId);

		// Moves the server clock forward 2 h (7,200,000 ms); the next load must get a new session
		// id, and the timer must follow the server to within 5 s.
		OperatorServer.advance(2 * 3600 * 1000L);
		assertTrue(new ParkingRequests(app).loadActiveParking("", "", "Palanga"));
		assertNotEquals(first, MyApplication.getSessionStore().getSessionId(app, "Palanga"));
		assertTrue(Math.abs(service.getTimerValue() - WEDNESDAY_10AM - 2 * 3600 * 1000L) < 5000);
	}

	@Test
	public void errorCodesShowTheirMessagesAnd237DropsTheTransaction() {
		assertTrue(new UpdateSystem(app).updateZones());
		TransactionRequest request = new TransactionRequest(app);
		Transaction t = request.createParking("ABC123", "201", "0", "1", "60");
		assertEquals(1, t.status);
		// A second parking for the same plate in another zone is refused: createParking returns
		// null and the request keeps the "already exists" message.
		assertNull(request.createParking("ABC123", "202", "0", "1", "60"));
		assertEquals(app.getString(R.string.warning_transaction_already_exists), request.getErrorMessage());

		// Fourteen hours after the base time the server refuses the parking, and the message is
		// the bad-time warning.
		OperatorServer.setTime(WEDNESDAY_10AM + 14 * 3600 * 1000L);
		assertNull(request.createParking("XYZ987", "201", "0", "1", "60"));
		assertEquals(app.getString(R.string.warning_bad_time), request.getErrorMessage());

		// The transaction is added only to the service; checkStatus returning null and the count
		// falling to zero show that the failed status check removes it.
		service.addTransaction(new Transaction(0, 0, 1, 0, "OLD111", "201", 0, 0, 0, "404", 0, "smart", "2", false));
		assertNull(request.checkStatus("404"));
		assertEquals(0, service.getTransactionCount());
	}
}
