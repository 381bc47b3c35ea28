/*
 * Checks two rules of stored parkings. A smart parking read back from storage keeps its type and
 * asks for a refresh once the last server reply is old. TransactionManager's reload keeps only
 * what storage holds.
 */
package lt.renvobex.mcity.palanga.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.util.ParkingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransactionTest {

	@Test
	public void aStoredSmartParkingAsksForRefreshAfterFourHoursWithoutReply() {
		Context app = RuntimeEnvironment.getApplication();
		ParkingData.saveTransaction(app, new Transaction(0, 1000, 1, 0, "ABC123", "201", 0, 0, 0, "7000001", 0, "smart", "2", false));
		Transaction stored = ParkingData.getTransactions(app, false).get(0);
		assertEquals("smart", stored.transactionType);
		// 1000 s as milliseconds is 1,000,000; five hours more gives 19,000,000 ms, beyond the
		// four-hour limit in the test's name.
		AppData.lastWsCallReceiveTime = 1000 * 1000L + 5 * 3600 * 1000L;
		assertTrue(stored.needsSmartRefresh());
	}

	@Test
	public void aReloadDropsEveryParkingNoLongerStored() {
		TransactionManager manager = new TransactionManager(RuntimeEnvironment.getApplication());
		manager.addTransaction(new Transaction(0, 1000, 1, 0, "ABC123", "201", 0, 0, 0, "7000001", 0, "sms", "2", false));
		manager.addTransaction(new Transaction(0, 1000, 1, 0, "XYZ789", "201", 0, 0, 0, "7000002", 0, "sms", "2", false));
		// The two parkings were only added in memory and never saved, so the reload leaves none.
		manager.reloadFromDb();
		assertEquals(0, manager.transactions.size());
	}
}
