/*
 * Robolectric tests of ZonesController. The first test confirms the dialog that turns off
 * automatic zone detection, then empties the zone table and checks that the selection is cleared.
 * The second test points the app at a locally started operator server and waits for the zone list
 * to fill. Each selection reaches the test through the listener, which appends "id close" to
 * picked, so one string comparison checks the whole call history.
 */
package lt.renvobex.mcity.palanga.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.database.ZoneAdapter;
import lt.renvobex.mcity.palanga.location2.GpsManager;
import lt.renvobex.mcity.palanga.location2.ZoneFixtures;
import lt.renvobex.mcity.palanga.mainscreen.MainListener;
import lt.renvobex.mcity.palanga.mainscreen.ZoneSelectDialog;
import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.sections.PinnedHeaderListView;
import lt.renvobex.mcity.palanga.slider.SlideActivity;
import lt.renvobex.mcity.palanga.util.ParkingData;
import operator.OperatorServer;
import syrelix.Parking.AppRun;
import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

@RunWith(RobolectricTestRunner.class)
public class ZonesControllerTest {

	/**
	 * Each onZoneSelected call in call order, as "<zone id or null> <close flag>"; for example,
	 * toString gives "[11 true]".
	 */
	private final List<String> picked = new ArrayList<>();

	/**
	 * Screen has an empty body for every callback, so only zone selection is recorded here.
	 */
	private final MainListener listener = new ZoneFixtures.Screen() {
		@Override
		public void onZoneSelected(Zone zone, boolean close) {
			// A null zone is written as "null", which is how the clearing after an update shows up
			// in the list.
			picked.add((zone == null ? null : zone.id) + " " + close);
		}
	};

	@Test
	public void confirmedPickSelectsTheZoneAndAZoneGoneAfterAnUpdateIsCleared() throws Exception {
		// Binds a fresh CounterService and makes "1" the selected city, so zone 11 added next
		// belongs to the current city.
		Context ctx = ZoneFixtures.setUp("1");
		ZoneFixtures.addZone(ctx, "11", "1", "1", "#FF0000");
		// Auto detection starts on so the test can see the confirmed dialog switch it off.
		AppData.autoGps = true;
		SlideActivity host = Robolectric.buildActivity(SlideActivity.class).setup().get();
		ParkingSession order = new ParkingSession(host);
		// The window supplies the list view that the controller fills, and it is also passed as
		// the controller's last argument.
		ZoneSelectDialog window = new ZoneSelectDialog(host, R.layout.window_zone, order, listener, new GpsManager(host));
		ZonesController zones = new ZonesController(host, (PinnedHeaderListView) window.findView(R.id.zones_holder),
				order, listener, null, null, window);
		Zone zone = ParkingData.getZoneById(ctx, "11");

		// Shows the confirmation dialog; pressing its positive button accepts it.
		zones.askTurnOffAutoDetection(zone);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted to the main looper so the selection and the analytics hit land
		// before the assertions.
		ZoneFixtures.idle();
		// assertSame requires that the session holds the very object looked up, not an equal copy.
		assertSame(zone, order.getZone());
		assertFalse(AppData.autoGps);
		assertEquals("[11 true]", picked.toString());
		List<Map<String, String>> hits = MyApplication.getAnalytics().getTracker().getHits();
		// "&el" and "&ev" are the hit's event label and value keys; the newest hit is the last in
		// the list.
		assertEquals("Turn Off Auto Zone Detection", hits.get(hits.size() - 1).get("&el"));
		assertEquals("1", hits.get(hits.size() - 1).get("&ev"));

		// Empties the zone table, so zone 11 no longer exists when the controller refreshes.
		ZoneAdapter table = new ZoneAdapter(ctx);
		table.open();
		table.deleteAll();
		table.close();
		// After onStepCompleted(3) the controller finds the selected zone gone and calls the
		// listener with null and close false.
		zones.onStepCompleted(3);
		assertEquals("[11 true, null false]", picked.toString());
	}

	@Test
	public void withNoZonesCachedTheListShowsTheDownloadedOnes() throws Exception {
		ZoneFixtures.setUp("1");
		// The controller reads the server address from this property; it is cleared in finally so
		// later tests do not inherit it.
		System.setProperty("parking.server", OperatorServer.start());
		try {
			SlideActivity host = Robolectric.buildActivity(SlideActivity.class).setup().get();
			PinnedHeaderListView list = new PinnedHeaderListView(host);
			// With a null window the controller fills only the given list; loading is
			// asynchronous.
			new ZonesController(host, list, new ParkingSession(host), listener, null, null, null);
			// Polls for up to 10000 ms until an adapter is set, then expects the three rows built
			// from the server's zones.
			assertTrue(AppRun.waitFor(() -> list.getAdapter() != null, 10000));
			assertEquals(3, list.getAdapter().getCount());
		} finally {
			OperatorServer.stop();
			System.clearProperty("parking.server");
		}
	}
}
