/*
 * Tests starting and stopping smart parking against the local operator server, and the error
 * dialogs shown when neither is possible. The screen listener turns each callback into a string in
 * heard, including the transaction status, so the tests can check the order of events. Starting
 * and stopping finish asynchronously, so the tests wait on heard before asserting. Menu clicks are
 * routed to the listener's map and history callbacks.
 */
package lt.renvobex.mcity.palanga.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import lt.renvobex.mcity.palanga.api.OperatorHost;
import lt.renvobex.mcity.palanga.api.SessionHelper;
import lt.renvobex.mcity.palanga.api.UpdateSystem;
import lt.renvobex.mcity.palanga.location2.ZoneFixtures;
import lt.renvobex.mcity.palanga.mainscreen.MainListener;
import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.model.Vehicle;
import lt.renvobex.mcity.palanga.transaction.Transaction;
import lt.renvobex.mcity.palanga.util.ParkingData;
import syrelix.Parking.R;

/** The start (MainScreenController) and stop (ParkingClickHandler) of smart parking. */
@RunWith(RobolectricTestRunner.class)
public class ParkingClickHandlerTest extends OperatorHost {

	/**
	 * Shared by the screen callbacks and read by await from the test thread, so its size shows how
	 * many callbacks have arrived.
	 */
	private final List<String> heard = new ArrayList<>();

	private final MainListener screen = new ZoneFixtures.Screen() {
		@Override
		public void onTransactionCreated(Transaction t) {
			heard.add("started " + t.status);
		}

		@Override
		public void onTransactionExpired(Transaction t) {
			heard.add("stopped " + t.status);
		}

		@Override
		public void onZoneMapRequested() {
			heard.add("map");
		}

		@Override
		public void onWindow241() {
			heard.add("history");
		}
	};

	/**
	 * Reads the message of the most recently shown alert dialog, which is how the failure cases
	 * report why nothing happened.
	 */
	private String dialogText() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void startAndStopReachTheServer() throws Exception {
		assertTrue(new UpdateSystem(app).updateZones());
		// Zones are updated and a session is fetched before the order is built, so zone "201"
		// resolves and the start request has a session to use.
		SessionHelper.fetchSession(app, "Palanga");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ParkingSession order = new ParkingSession(app);
		order.setVehicle(new Vehicle("ABC123", Vehicle.INACTIVE, 0));
		order.setZone(ParkingData.getZoneById(app, "201"));
		order.setFixedTime(120);

		order.setAutoAdjusted(true);

		assertTrue(new MainScreenController(activity, order, screen, null).canStartParking(activity));
		// canStartParking returns before the transaction exists; the created callback arrives
		// later, with status 1.
		await(() -> !heard.isEmpty());
		assertEquals("[started 1]", heard.toString());

		ParkingClickHandler handler = new ParkingClickHandler(activity, screen, null, order);
		// Stopping reports status 3, after which the service has no current transaction and an
		// empty list.
		assertTrue(handler.stopTransaction());
		await(() -> heard.size() == 2);
		assertEquals("stopped 3", heard.get(1));
		assertNull(service.getCurrentTransaction());
		assertTrue(service.getTransactions().isEmpty());
	}

	@Test
	public void withoutPlateOrRunningParkingItSaysWhyNot() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ParkingSession order = new ParkingSession(app);
		// An empty order has no plate, so starting is refused with the no-number message shown as
		// a dialog.
		assertFalse(new MainScreenController(activity, order, screen, null).canStartParking(activity));
		assertEquals(activity.getString(R.string.message_no_number_selected), dialogText());

		ParkingClickHandler handler = new ParkingClickHandler(activity, screen, null, order);
		// With no running parking, stopTransaction returns false and shows the
		// current-transaction-is-null error.
		assertFalse(handler.stopTransaction());
		assertEquals("Error!\nCurrent transaction is null", dialogText());

		// One view is reused with two ids; onViewClick picks the action from the id alone.
		View button = new View(activity);
		button.setId(R.id.m_menu_map);
		handler.onViewClick(button);
		button.setId(R.id.m_menu_history);
		handler.onViewClick(button);
		assertEquals("[map, history]", heard.toString());
	}
}
