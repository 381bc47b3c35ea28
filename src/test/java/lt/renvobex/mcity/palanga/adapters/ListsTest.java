/*
 * Exercises three list adapters under Robolectric: the zone list that ZonesController installs on
 * a PinnedHeaderListView, the parking history adapter fed from the local transaction database, and
 * the payment option adapter. Each test builds a bare activity, fills in data through fixtures,
 * the database or a plain list, and then reads back rendered rows and section titles. The shared
 * listener records only payment confirmations, so the payment test can check which bank and
 * payment type each click reported. The private helpers serve the history test: one writes a row,
 * one formats the expected month title, and one collects the title each row shows.
 */
package lt.renvobex.mcity.palanga.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lt.renvobex.mcity.palanga.TimePicker.TimePickerUtils;
import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.controllers.ZonesController;
import lt.renvobex.mcity.palanga.database.TransactionAdapter;
import lt.renvobex.mcity.palanga.location2.ZoneFixtures;
import lt.renvobex.mcity.palanga.mainscreen.MainListener;
import lt.renvobex.mcity.palanga.model.ListItem;
import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.model.PaymentOption;
import lt.renvobex.mcity.palanga.model.Vehicle;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.sections.PinnedHeaderListView;
import lt.renvobex.mcity.palanga.util.ParkingData;
import syrelix.Parking.R;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	/**
	 * Filled only by onPaymentConfirmed, as "bankId/paymentTypeId"; JUnit makes a new instance for
	 * each test, so the list starts empty in every test.
	 */
	private final List<String> calls = new ArrayList<String>();
	private final MainListener listener = new MainListener() {
		public void onZoneSelected(Zone zone, boolean close) { }
		public void onPlateSelected(Vehicle plate) { }
		public void onInfoRequested() { }
		public void onHelpRequested() { }
		public void onPaymentConfirmed(String bankId, String paymentTypeId) {
			calls.add(bankId + "/" + paymentTypeId);
		}
	};

	/**
	 * The third argument to addZone takes each of two values exactly twice, so the adapter is
	 * expected to split the four rows into two sections of two, with the second section starting
	 * at position 2.
	 */
	@Test
	public void zoneListGroupsOnAndOffStreetZonesUnderHeaders() throws Exception {
		Context ctx = ZoneFixtures.setUp("1");
		ZoneFixtures.addZone(ctx, "11", "1", "2", "#00FF00");
		ZoneFixtures.addZone(ctx, "12", "1", "1", "#FF0000");
		ZoneFixtures.addZone(ctx, "13", "1", "2", "#0000FF");
		ZoneFixtures.addZone(ctx, "14", "1", "1", "#FFFF00");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PinnedHeaderListView list = new PinnedHeaderListView(activity);
		activity.setContentView(list);

		// The controller is built only for its side effect of installing the adapter on list; the
		// adapter is read only after ZoneFixtures.idle(), so any work the controller queues has
		// run first.
		new ZonesController(activity, list, new ParkingSession(activity), listener, null, null, null);
		ZoneFixtures.idle();

		ZoneAdapter zones = (ZoneAdapter) list.getAdapter();
		assertEquals(4, zones.getCount());
		assertEquals(2, zones.getPositionForSection(1));
		// One header view is reused for all four positions, and configureHeader rewrites its text
		// on each call, so titles records the header that would be pinned while each row is at the
		// top.
		View header = LayoutInflater.from(activity).inflate(R.layout.park_history_row_header, list, false);
		String[] titles = new String[4];
		for (int i = 0; i < 4; i++) {
			zones.configureHeader(header, i, 255);
			titles[i] = ((TextView) header.findViewById(R.id.header_text)).getText().toString();
		}
		assertEquals(Arrays.asList("On-street parking", "On-street parking", "Off-street parking", "Off-street parking"), Arrays.asList(titles));
	}

	@Test
	public void historyListGroupsRowsByMonth() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Rows t1 and t2 are expected to share a month and t3 to fall in an earlier one; the null
		// and empty colours check that a row without a zone colour still renders.
		saveRow(activity, "t1", "#FF0000", 1796227200L); // 2026-12-02
		saveRow(activity, "t2", null, 1796918400L); // 2026-12-10, no zone colour
		saveRow(activity, "t3", "", 1795305600L); // 2026-11-22, no zone colour
		ParkingHistoryAdapter history = new ParkingHistoryAdapter(activity, ParkingData.getParkHistory(activity));
		ListView parent = new ListView(activity);
		// Rows come back newest first: row 0 (t2) opens its month with a header, row 1 (t1) is in
		// the same month and shows none, and row 2 (t3) starts an older month.
		assertEquals(Arrays.asList(month(1796918400L), null, month(1795305600L)), headers(history, parent, 3));

		// A month that only appears after a refresh gets its own header.
		saveRow(activity, "t4", "#FF0000", 1798848000L); // 2027-01-02
		// setHistory swaps in the refreshed list; the later row t4 gets its own header at position
		// 0, and the older rows keep theirs one place down, so headers are worked out from the new
		// data rather than kept from the old list.
		history.setHistory(ParkingData.getParkHistory(activity));
		assertEquals(Arrays.asList(month(1798848000L), month(1796918400L), null, month(1795305600L)), headers(history, parent, 4));
	}

	@Test
	public void paymentListSelectsABank() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The option with bank id "-1" is reported with an empty bank id ("/3"), and only the
		// first click changes the stored preference: after both clicks the preferred bank and type
		// are still "5" and "2".
		ArrayList<PaymentOption> options = new ArrayList<PaymentOption>(Arrays.asList(
				new PaymentOption("5", "Bank A", "2"), new PaymentOption("-1", "Card", "3")));
		PaymentAdapter payments = new PaymentAdapter(activity, R.layout.bank_item, options, null, listener);
		ListView parent = new ListView(activity);

		payments.getView(0, null, parent).performClick();
		payments.getView(1, null, parent).performClick();
		assertEquals(Arrays.asList("5/2", "/3"), calls);
		assertEquals("5", AppData.preferredBank);
		assertEquals("2", AppData.preferredPaymentTypeId);

		// Auto-payment on: only the option without banks stays enabled; enabling again enables all.
		payments.setBanksDisabled(true);
		assertFalse(payments.getView(0, null, parent).isEnabled());
		assertTrue(payments.getView(1, null, parent).isEnabled());
		payments.enableBanks();
		assertTrue(payments.getView(0, null, parent).isEnabled());
	}

	/**
	 * Only id, colour and start time vary between rows; the plate and city are fixed, and the
	 * database is opened and closed around each single save.
	 */
	private static void saveRow(Context ctx, String id, String color, long startSeconds) {
		TransactionAdapter dba = new TransactionAdapter(ctx);
		dba.open();
		dba.saveRecord(new ListItem(id, "Vilnius", "Red", color, "ABC123", startSeconds, "", "", "sms", "0"));
		dba.close();
	}

	/**
	 * Converts seconds to milliseconds before formatting, and uses the device's locale country, so
	 * the expected titles follow the test environment's locale instead of fixed strings.
	 */
	private static String month(long startSeconds) {
		return TimePickerUtils.formatMonthYear(startSeconds * 1000L, TimePickerUtils.findLocaleCountry());
	}

	// The section title each row shows, or null where the row shows none.
	private static List<String> headers(ParkingHistoryAdapter history, ListView parent, int count) {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			View row = history.getView(i, null, parent);
			// Any visibility other than VISIBLE, whether GONE or INVISIBLE, counts as a row
			// without a header.
			result.add(row.findViewById(R.id.section_holder).getVisibility() == View.VISIBLE
					? ((TextView) row.findViewById(R.id.header_text)).getText().toString() : null);
		}
		return result;
	}
}
