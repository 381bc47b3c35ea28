/*
 * Drives the online parking screens end to end on Robolectric. Helpers pick a plate, a zone and a
 * time through their own windows. The tests then start and stop parking by calling the drag
 * callbacks onForwardEnd and onBackwardEnd directly on the current screen. That screen is read by
 * reflection from MainActivity's private currentWindow field, so screen() always returns whichever
 * screen replaced the last one. Async steps are drained with AppRun.idle or polled with
 * AppRun.waitFor for up to 10 seconds. SMS traffic is read through ShadowSmsManager and answered
 * with AppRun.smsFrom. Tests set static flags such as AppData.isSmart before acting.
 */
package lt.renvobex.mcity.palanga.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;
import java.time.Duration;

import lt.renvobex.mcity.palanga.api.TransactionRequest;
import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.location2.GpsManager;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.service.CounterService;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.transaction.Transaction;
import lt.renvobex.mcity.palanga.util.ParkingData;
import lt.renvobex.mcity.palanga.slider.SlideWindow;
import operator.OperatorServer;
import syrelix.Parking.AppRun;
import syrelix.Parking.MainActivity;
import syrelix.Parking.R;

/** The parking screens of the online part, opened and driven as MainActivity joins them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest extends AppWindowsBase {

	/** The parking screen MainActivity shows beside the menu panel. */
	SlideWindow screen() throws Exception {
		// Reflection on a private field: renaming currentWindow in MainActivity makes every caller
		// of screen() throw NoSuchFieldException.
		Field f = MainActivity.class.getDeclaredField("currentWindow");
		f.setAccessible(true);
		return (SlideWindow) f.get(main);
	}

	String text(int id) throws Exception {
		// The cast to TextView throws ClassCastException for an id whose view is another kind.
		return ((TextView) screen().findView(id)).getText().toString();
	}

	/** Types a plate in the plate window (opened at start) and adds it. */
	void addPlate(String plate) {
		// Opened as 225 because the next line casts the result to PlateWindow.
		main.openWindow(225);
		PlateWindow plates = (PlateWindow) main.getMainWindow();
		TextView input = (TextView) plates.plateList.getInputView();
		// The click below goes to the second child of the input's parent, the button beside the
		// field; reordering that row's children breaks this helper.
		input.setText(plate);
		((ViewGroup) input.getParent()).getChildAt(1).performClick();
		AppRun.idle();
	}

	/** Reopens the plate window and taps the listed row of this plate. */
	void pickPlate(String plate) {
		main.openWindow(225);
		ViewGroup rows = (ViewGroup) main.getMainWindow().findView(R.id.an_scroll);
		// Starts at 1, so the first child of the list is never matched; the error message
		// subtracts the same one row from its count. Each row's first child is the label that gets
		// tapped.
		for (int i = 1; i < rows.getChildCount(); i++) {
			TextView label = (TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(0);
			if (label.getText().toString().equals(plate)) {
				label.performClick();
				AppRun.idle();
				return;
			}
		}
		throw new AssertionError("no plate " + plate + " among " + (rows.getChildCount() - 1));
	}

	/** Opens the zone window and taps the zone row with this name. */
	void pickZone(String name) {
		main.openWindow(226);
		AppRun.idle();
		ListView list = (ListView) main.getMainWindow().findView(R.id.zones_holder);
		// Zones arrive asynchronously, so the adapter is polled for up to 10 s. The result is
		// ignored: a timeout shows up as the "no zone" error below.
		AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The adapter may hold items that are not Zone; instanceof skips them before the name
			// is compared.
			if (list.getAdapter().getItem(i) instanceof Zone && ((Zone) list.getAdapter().getItem(i)).name.equals(name)) {
				// getView builds a fresh row and clicks it. Only a click listener set on the row
				// itself reacts; the ListView's item listener does not run.
				list.getAdapter().getView(i, null, list).performClick();
				AppRun.idle();
				return;
			}
		}
		throw new AssertionError("no zone " + name);
	}

	/** Plate, zone and one hour of time chosen in their windows, as the user does. */
	void prepareOrder() {
		addPlate("ABC123");
		pickZone("Green zone");
		// Window 224 is the simple time picker; ts_1hour there gives a 60-minute order.
		main.openWindow(224);
		AppRun.idle();
		main.getMainWindow().findView(R.id.ts_1hour).performClick();
		AppRun.idle();
	}

	/** Starts smart parking with the gear, as the idle screen does at the end of the drag. */
	void startSmartParking() throws Exception {
		// Set before the order is built; sendStartSms, by contrast, switches to SMS only after
		// prepareOrder.
		AppData.isSmart = true;
		prepareOrder();
		((MainWindowInactive) screen()).onForwardEnd();
		// The start is asynchronous: the screen turns into MainScreenView only once it completes,
		// polled for up to 10 s.
		assertTrue(AppRun.waitFor(() -> screenIs(MainScreenView.class), 10000));
	}

	/** In SMS mode the gear asks to send the start SMS; confirms it and returns the question. */
	String sendStartSms() throws Exception {
		prepareOrder();
		// Switched after the order is ready and before the gear, so onForwardEnd asks to send the
		// start SMS in a dialog instead of starting at once.
		AppData.isSmart = false;
		((MainWindowInactive) screen()).onForwardEnd();
		AppRun.idle();
		// Gathers every TextView in the dialog window, so the check holds wherever the dialog puts
		// its question.
		String question = texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		return question;
	}

	/**
	 * Depth-first: a TextView adds its text and a newline, then each child of a ViewGroup is
	 * appended in order; any other view adds nothing. A dialog with a title and a message yields
	 * "title\nmessage\n".
	 */
	static String texts(View view) {
		StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	/**
	 * Returns false instead of throwing, so it can be polled inside waitFor lambdas, which cannot
	 * throw checked exceptions.
	 */
	boolean screenIs(Class<?> type) {
		try {
			return type.isInstance(screen());
		} catch (Exception e) {
			// Any reflection failure reads as "not this screen".
			return false;
		}
	}

	@Test
	public void platePickedInPlateWindowShowsOnIdleScreen() throws Exception {
		addPlate("ABC123");
		assertTrue(screen() instanceof MainWindowInactive);
		assertEquals("ABC123", text(R.id.m_auto_number));
	}

	@Test
	public void eachListedPlatePicksItsOwnParking() throws Exception {
		// Smart mode, so the gear starts a server parking for the first plate.
		AppData.isSmart = true;
		addPlate("KLM482");
		addPlate("ZTB907");
		pickPlate("KLM482");
		pickZone("Green zone");
		main.openWindow(224);
		AppRun.idle();
		main.getMainWindow().findView(R.id.ts_1hour).performClick();
		((MainWindowInactive) screen()).onForwardEnd();
		assertTrue(AppRun.waitFor(() -> screenIs(MainScreenView.class), 10000));
		CounterService service = ServiceController.getService(main);
		Transaction parked = service.getCurrentTransaction();
		// Kept to prove that a later preset for the other plate does not move this stop time.
		long stop = parked.autoStopTime;

		// A preset for the idle plate is its own order, not a new stop time for the parked one.
		pickPlate("ZTB907");
		assertTrue(screen() instanceof MainWindowInactive);
		main.openWindow(224);
		AppRun.idle();
		main.getMainWindow().findView(R.id.ts_5hours).performClick();
		// 300 is the five-hour preset in minutes, as one hour gives 60 elsewhere; it belongs to
		// the idle plate's new order.
		assertEquals(300, main.parkingSession.getFixedTime());
		// The condition is never true, so this only runs the loopers for one second. Any stray
		// update to the parked transaction gets time to happen before the check.
		AppRun.waitFor(() -> false, 1000);
		assertEquals(stop, parked.autoStopTime);

		((MainWindowInactive) screen()).onForwardEnd();
		assertTrue(AppRun.waitFor(() -> screenIs(MainScreenView.class), 10000));
		((MainScreenView) screen()).onBackwardEnd();
		assertTrue(AppRun.waitFor(() -> screenIs(MainWindowInactive.class), 10000));
		// Picking the parked plate again must bring back its active screen and the same
		// transaction object, not a new one.
		pickPlate("KLM482");
		assertTrue(screen() instanceof MainScreenView);
		assertEquals(parked, service.getCurrentTransaction());
		assertEquals("KLM482", text(R.id.m_auto_number));
	}

	@Test
	public void zonePickedInZoneWindowShowsWithTimeOnIdleScreen() throws Exception {
		pickZone("Red zone");
		assertEquals("Red zone", text(R.id.m_zone));
		assertEquals("Old town streets", text(R.id.m_zone_subname));
		assertEquals(View.VISIBLE, screen().findView(R.id.m_time).getVisibility());
		assertFalse(main.isSideOpen());
	}

	@Test
	public void autoDetectSwitchClearsTheZoneAndTheGpsFixSelectsOne() throws Exception {
		// Auto-detect starts off so the manual pick stands; turning the switch on must then clear
		// it.
		AppData.autoGps = false;
		pickZone("Green zone");
		main.openWindow(226);
		AppRun.idle();
		SlideWindow zones = main.getMainWindow();
		ViewGroup holder = (ViewGroup) zones.findView(R.id.switchHolder);
		((CompoundButton) holder.getChildAt(holder.getChildCount() - 1)).setChecked(true);
		// The switch's change listener writes AppData.autoGps and drops the zone before any fix
		// arrives.
		AppRun.idle();
		assertTrue(AppData.autoGps);
		assertEquals(null, main.parkingSession.getZone());
		assertEquals(main.getString(R.string.z_searching), ((TextView) zones.findView(R.id.zone_gps_status)).getText().toString());

		// A fix stamped now with 5 m accuracy; the test zone data places these coordinates in Red
		// zone, as the assertions expect.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(54.68);
		fix.setLongitude(25.29);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		assertTrue(AppRun.waitFor(() -> main.parkingSession.getZone() != null, 10000));
		assertEquals("Red zone", main.parkingSession.getZone().name);
		assertEquals("Red zone", text(R.id.m_zone));
	}

	@Test
	public void gearStartsSmartParkingThenActiveScreenTicksAndGearStopsIt() throws Exception {
		startSmartParking();
		// The idle screen it replaced no longer hears of GPS stops; the next idle screen does.
		Field stopListener = GpsManager.class.getDeclaredField("stopListener");
		// The listener is read from GpsManager's private field, so a rename there breaks this
		// test.
		stopListener.setAccessible(true);
		assertFalse(stopListener.get(main.gpsManager) instanceof MainWindowInactive);
		assertEquals("ABC123", text(R.id.m_auto_number));
		assertEquals("Green zone", text(R.id.m_zone));
		assertEquals(View.VISIBLE, screen().findView(R.id.m_cost_layout).getVisibility());
		// The first argument is the failure message and shows both texts. The start time must be
		// HH:mm and the cost digits with two decimals, point or comma.
		assertTrue(text(R.id.m_start_time) + " " + text(R.id.m_cost), text(R.id.m_start_time).matches("\\d\\d:\\d\\d") && text(R.id.m_cost).matches("\\d+[.,]\\d\\d"));
		String seconds = text(R.id.m_duration_small);
		Thread.sleep(2100); // the timer adds the wall-clock time between its ticks
		// Three seconds of main-looper time let the timer tick; together with the real 2.1 s
		// sleep, the seconds text must change.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(!seconds.equals(text(R.id.m_duration_small)));

		((MainScreenView) screen()).onBackwardEnd();
		assertTrue(AppRun.waitFor(() -> screenIs(MainWindowInactive.class), 10000));
		assertEquals(null, ServiceController.getService(main).getCurrentTransaction());
		// The new idle screen registered itself as the GPS stop listener again.
		assertEquals(screen(), stopListener.get(main.gpsManager));
	}

	@Test
	public void smsStartWaitsForTheReplyAndGivesUpAfterAMinute() throws Exception {
		// The question quotes the SMS text and the zone's short number.
		assertTrue(sendStartSms().contains("Send \"G ABC123\" to 1332?"));
		assertTrue(SmsWaitWindow.smsWaiting);

		// 63 s of looper time is enough for the wait to end, clear smsWaiting and show the
		// not-received message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(63));
		assertFalse(SmsWaitWindow.smsWaiting);
		assertEquals(main.getString(R.string.message_not_received_sms_confirm),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No reply arrived, so the idle screen still reports no parking started.
		assertFalse(((MainWindowInactive) screen()).isParkingStarted());
	}

	@Test
	public void offStreetParkingStoppedWithThePreferredBankEndsWhenPaid() throws Exception {
		AppData.isSmart = true;
		// Payment preferences are set before the parking exists; payOnBankPage later completes the
		// bank step for this plate.
		AppData.preferredBank = "11";
		AppData.preferredPaymentTypeId = "1";
		addPlate("LOT100");
		// Off-street parking starts at the car park's gate, not in the app; a sync finds it.
		new TransactionRequest(main).createParking("LOT100", "150", "0", "0", "0");
		// The sync fetches the parking created on the server, and the app switches to the active
		// screen for it.
		sync();
		assertTrue(AppRun.waitFor(() -> screenIs(MainScreenView.class), 10000));

		((MainScreenView) screen()).onBackwardEnd();
		payOnBankPage("LOT100");
		assertTrue(screenIs(MainWindowInactive.class));
	}

	@Test
	public void reminderWindowSavesSmsPushAndInterval() throws Exception {
		main.openWindow(231);
		AppRun.idle();
		SlideWindow reminders = main.getMainWindow();
		ViewGroup sms = (ViewGroup) reminders.findView(R.id.sms_switch_holder);
		ViewGroup push = (ViewGroup) reminders.findView(R.id.notification_switch_holder);
		((CompoundButton) sms.getChildAt(sms.getChildCount() - 1)).setChecked(true);
		((CompoundButton) push.getChildAt(push.getChildCount() - 1)).setChecked(true);
		// The first interval button; its value is 30 minutes in milliseconds, as asserted below.
		reminders.findView(R.id.switch_button_title_1).performClick();
		// The SMS switch sets both AppData.sms and the session's time-set flag.
		assertTrue(AppData.sms && main.parkingSession.getTimeSet());
		assertTrue(AppData.notificationReminder);
		assertEquals(30 * 60 * 1000L, AppData.notificationInterval);
		assertTrue(reminders.findView(R.id.switch_button_title_1).isSelected());
	}

	@Test
	public void reminderWindowSendsEachSmsReminderToggleOfTheRunningSession() throws Exception {
		startSmartParking();
		main.openWindow(231);
		AppRun.idle();
		ViewGroup holder = (ViewGroup) main.getMainWindow().findView(R.id.sms_switch_holder);
		CompoundButton sms = (CompoundButton) holder.getChildAt(holder.getChildCount() - 1);
		Transaction session = ServiceController.getService(main).getCurrentTransaction();
		// Two rounds: the first flips the switch and the second restores its starting state, so
		// both the on and the off request are checked.
		for (boolean on : new boolean[] { !sms.isChecked(), sms.isChecked() }) {
			sms.setChecked(on);
			// Saved only when the server's answer (204) agrees with the switch.
			assertTrue(AppRun.waitFor(() -> ParkingData.getTransactionById(main, session.id).smsReminder == (on ? 1 : 0), 10000));
		}
	}

	@Test
	public void aLateOkOnTheReminderRefusalRevertsTheSwitchOfTheEndedParking() throws Exception {
		startSmartParking();
		// Moves the operator server's clock two hours on, past the one-hour order, so the toggle
		// reaches a parking the server treats as ended.
		OperatorServer.advance(2 * 60 * 60 * 1000L);
		main.openWindow(231);
		AppRun.idle();
		ViewGroup holder = (ViewGroup) main.getMainWindow().findView(R.id.sms_switch_holder);
		CompoundButton sms = (CompoundButton) holder.getChildAt(holder.getChildCount() - 1);
		boolean before = sms.isChecked();
		sms.setChecked(!before);
		// Polled because the refusal arrives from the server after the switch is flipped.
		assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Parking has already ended".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 10000));
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		// The refusal is left open while the service drops the ended transaction, so the OK below
		// is late.
		assertTrue(AppRun.waitFor(() -> ServiceController.getService(main).getCurrentTransaction() == null, 10000));

		refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		// The late OK restores the switch to its state before the refused toggle.
		assertEquals(before, sms.isChecked());
		assertTrue(AppRun.waitFor(() -> screenIs(MainWindowInactive.class), 10000));
		// The newest dialog, naming the plate, appears after the refusal is dismissed.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("ABC123"));
	}

	/** The operator's reply, from the number the last SMS went to. */
	void smsReply(String text) {
		// The reply comes from the destination of the last sent SMS, so it looks like the answer
		// to that message.
		AppRun.smsFrom(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress(), text);
		AppRun.idle();
	}

	@Test
	public void smsParkingStartsOnTheReplyAndTheGearSendsTheStopSms() throws Exception {
		sendStartSms();
		// The start SMS went to the zone's short number.
		assertEquals(main.parkingSession.getZone().shortNumber, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		smsReply("ABC123 parking started");
		assertTrue(AppRun.waitFor(() -> screenIs(MainScreenView.class), 10000));

		((MainScreenView) screen()).onBackwardEnd();
		AppRun.idle();
		View stopDialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		// The first argument is the failure message and shows the whole dialog text.
		assertTrue(texts(stopDialog), texts(stopDialog).contains("Send \"G STOP\" to 1332?"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("1332", sent.getDestinationAddress());
		assertEquals("G STOP", sent.getText());
		// After the stop SMS, the app again waits for a reply.
		assertTrue(SmsWaitWindow.smsWaiting);

		smsReply("ABC123 parking stopped");
		assertTrue(AppRun.waitFor(() -> screenIs(MainWindowInactive.class), 10000));
		// The stop reply ends the wait and returns to the idle screen.
		assertFalse(SmsWaitWindow.smsWaiting);
	}
}
