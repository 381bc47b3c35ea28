/*
 * Drives the whole app through StartActivity and MainActivity against the operator test server.
 * @Before starts the server and points the app at it through the "parking.server" property; @After
 * stops it once AppRun.settle has let background work finish. Helpers reach the private current
 * screen by reflection, seed a returning user's saved state, pick zones, start parkings and send
 * touches through the window. The tests cover start-up, restoring a running parking, side windows,
 * the exit question, the tutorial, sync failure, network changes, bank payment and the SMS part.
 */
package syrelix.Parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import lt.renvobex.mcity.palanga.Parking.ActivityMain;
import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.mainscreen.InfoView;
import lt.renvobex.mcity.palanga.mainscreen.MainScreenView;
import lt.renvobex.mcity.palanga.mainscreen.MainWindowInactive;
import lt.renvobex.mcity.palanga.mainscreen.ParkHistoryScreen;
import lt.renvobex.mcity.palanga.mainscreen.PlateWindow;
import lt.renvobex.mcity.palanga.mainscreen.TimePickerSimpleWindow;
import lt.renvobex.mcity.palanga.mainscreen.ZoneSelectDialog;
import lt.renvobex.mcity.palanga.model.Vehicle;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.slider.SlideWindow;
import lt.renvobex.mcity.palanga.transaction.Transaction;
import lt.renvobex.mcity.palanga.util.ParkingData;
import operator.OperatorServer;

/** The app as the launcher starts it: StartActivity, then MainActivity and its windows. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	/**
	 * The application of the current test, taken again before each test.
	 */
	Application app;

	@Before
	public void server() {
		app = RuntimeEnvironment.getApplication();
		// a new process: the flags of a tutorial left running by an earlier test are gone
		AppFlags.tutorialMode = AppFlags.skipChecks = false;
		// Each test gets a fresh server, whose address is handed over in this system property.
		System.setProperty("parking.server", OperatorServer.start());
	}

	@After
	public void stopServer() {
		// Settling before the stop keeps a late task from reaching a server that is gone or
		// writing into the next test.
		AppRun.settle();
		OperatorServer.stop();
	}

	/** The parking screen in MainActivity's front panel. */
	static SlideWindow screen(MainActivity main) {
		try {
			// currentWindow is private to MainActivity, so it is read by reflection; a missing
			// field fails the test as an AssertionError.
			Field f = MainActivity.class.getDeclaredField("currentWindow");
			f.setAccessible(true);
			return (SlideWindow) f.get(main);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static MainActivity started() {
		MainActivity main = AppRun.start();
		// Waits up to 20 seconds of real time, idling the looper, for the splash screen to hide.
		assertTrue(AppRun.waitFor(() -> !main.splashScreen.isShowing(), 20000));
		return main;
	}

	/** Saved state of a user who has seen the tutorial and has a car. */
	void knownUser(String plate) {
		// Loads the saved state first, so only the tutorial flag and last plate change before it
		// is written back.
		AppData.loadAppData(app);
		AppData.tutorialShown = true;
		AppData.lastSelectedPlate = plate;
		AppData.saveAppData(app);
		savedPlate(plate);
	}

	void savedPlate(String plate) {
		// The counter service is wired and bound, and the looper is idled so the binding
		// completes, before the plate is saved as inactive.
		AppRun.wireCounterService();
		ServiceController.bindWithListener(app, () -> { });
		AppRun.idle();
		ParkingData.updatePlate(app, new Vehicle(plate, Vehicle.INACTIVE, 0));
	}

	static void click(MainActivity main, int id) {
		screen(main).findView(id).performClick();
		// Waits up to two seconds for the window animation to end; the result is not checked, so a
		// slow animation does not fail here.
		AppRun.waitFor(() -> !main.isAnimating(), 2000);
	}

	static void back(Activity activity) {
		// The back key goes straight to onKeyDown, with no key-up.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppRun.idle();
	}

	/** Picks the zone the way the zone window does. */
	static void pickZone(MainActivity main, String name) {
		for (Zone zone : ParkingData.getZonesForSelectedCity(main)) {
			if (zone.name.equals(name)) {
				main.onZoneSelected(zone, true);
				// the session clock ticks the planned time into the zone's paid hours
				AppRun.waitFor(() -> main.parkingSession.getAutoAdjusted(), 5000);
				return;
			}
		}
		throw new AssertionError("no zone " + name);
	}

	/** Starts a smart parking with the gear of the idle screen and waits for the active screen. */
	static void park(MainActivity main, String zone) {
		pickZone(main, zone);
		((MainWindowInactive) screen(main)).onForwardEnd();
		// On timeout, the message of the latest alert dialog, if any, tells why the parking did
		// not start.
		if (!AppRun.waitFor(() -> screen(main) instanceof MainScreenView, 15000)) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			throw new AssertionError("not parked: " + (dialog == null ? "" : shadowOf(dialog).getMessage()));
		}
	}

	static View findText(View view, String text) {
		// Depth-first: returns the first TextView whose whole text equals the given string, or
		// null.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger on the screen: down on the middle of the view, moved by dy pixels, then up. */
	static void touch(View root, View view, int dy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The touch lands at the view's centre in window coordinates, since the events go to the
		// root.
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			// Down, move and up come 50 ms apart; the move and up are dy pixels below the down, so
			// a negative dy drags upward.
			MotionEvent event = MotionEvent.obtain(time, time + i * 50, actions[i], x,
					i == 0 ? y : y + dy, 0);
			root.dispatchTouchEvent(event);
			// Each event is recycled once dispatched, as obtain takes it from a pool.
			event.recycle();
		}
		AppRun.idle();
	}

	@Test
	public void startsToTheMainScreenWithServerData() {
		// No zones are stored before start, so the zones found later came from the server.
		assertTrue(ParkingData.getAllZones(app).isEmpty());
		MainActivity main = started();

		assertTrue(StartActivity.launched);
		assertTrue(screen(main) instanceof MainWindowInactive);
		assertTrue(main.getMainWindow() instanceof PlateWindow);
		assertFalse(main.isSideOpen());
		assertEquals("Vilnius", AppData.lastSelectedCity);
		// The stored zones version, "9", comes from the server's data during start-up.
		assertEquals("9", AppData.zonesVersion);
		assertFalse(ParkingData.getZonesForSelectedCity(main).isEmpty());
		assertNotNull(ParkingData.getCityByName(main, "Trakai"));
	}

	@Test
	public void runningParkingIsRestoredOnStart() {
		knownUser("ABC123");
		park(started(), "Green zone");

		// A second start must find the running parking through the service and open the active
		// screen.
		MainActivity again = started();
		assertTrue(screen(again) instanceof MainScreenView);
		Transaction current = ServiceController.getService(again).getCurrentTransaction();
		assertEquals("ABC123", current.plateNumber);
		assertEquals("Green zone", again.parkingSession.getZone().name);
	}

	@Test
	public void sideWindowsOpenFromTheMenuAndCloseWithBack() {
		knownUser("ABC123");
		MainActivity main = started();
		// buttons and windows are matched by index: each menu button must open the window at the
		// same position.
		int[] buttons = {R.id.m_menu_zone, R.id.m_info, R.id.m_menu_history, R.id.m_menu_auto};
		Class<?>[] windows = {ZoneSelectDialog.class, InfoView.class, ParkHistoryScreen.class, PlateWindow.class};
		for (int i = 0; i < buttons.length; i++) {
			click(main, buttons[i]);
			assertTrue(main.isSideOpen());
			assertEquals(windows[i], main.getMainWindow().getClass());
			back(main);
			assertFalse(main.isSideOpen());
		}
		// No alert dialog may appear along the way.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backOnTheMainScreenAsksBeforeExit() {
		knownUser("ABC123");
		MainActivity main = started();
		back(main);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertFalse(main.isFinishing());
		// The negative answer keeps the activity; a second back and the positive answer finish it.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.idle();
		assertFalse(main.isFinishing());
		back(main);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void tutorialRunsOnFirstStartAndCanBeSkipped() {
		MainActivity main = started();
		View root = main.getWindow().getDecorView();
		assertTrue(AppRun.waitFor(() -> root.findViewById(R.id.dimmer_1) != null, 3000));
		assertTrue(AppFlags.tutorialMode);
		assertEquals("1 of 9", ((TextView) root.findViewById(R.id.tutorial_steps_textView)).getText().toString());

		// Skipping jumps straight to the last step, dimmer_11, and marks the tutorial as shown.
		root.findViewById(R.id.skip_tutorial).performClick();
		assertTrue(AppRun.waitFor(() -> root.findViewById(R.id.dimmer_11) != null, 3000));
		assertTrue(AppData.tutorialShown);
		root.findViewById(R.id.tutorial_next).performClick();
		assertTrue(AppRun.waitFor(() -> !main.tutorial.isRunning(), 3000));
		assertFalse(AppFlags.tutorialMode);
		assertFalse(AppFlags.skipChecks);
	}

	@Test
	public void zoneClearedDuringTheTutorialDoesNotStopTheApp() {
		MainActivity main = started();
		assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.dimmer_1) != null, 3000));
		// what the zone window's auto-detection switch hands on
		main.onZoneSelected(null, false);
		// A null zone is accepted: the session's zone becomes null and the tutorial keeps running.
		assertNull(main.parkingSession.getZone());
		assertTrue(main.tutorial.isRunning());
	}

	@Test
	public void tutorialStoppedWhileAStepFadesOutLeavesTheAppRunning() {
		MainActivity main = started();
		View root = main.getWindow().getDecorView();
		assertTrue(AppRun.waitFor(() -> root.findViewById(R.id.dimmer_1) != null, 3000));
		root.findViewById(R.id.skip_tutorial).performClick();
		// Stopping right after the skip catches a step's fade under way; the last step must then
		// never be added.
		main.tutorial.stop();
		AppRun.waitFor(() -> false, 1000);
		assertNull(root.findViewById(R.id.dimmer_11));
		assertFalse(main.tutorial.isRunning());
	}

	@Test
	public void failedManualSyncClosesItsLoadingDialog() throws Exception {
		knownUser("ABC123");
		MainActivity main = started();
		Dialog loading;
		// Port 0 lets the system pick a free port; the socket listens but never answers, so the
		// sync stays pending with its loading dialog open.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("parking.server", "http://127.0.0.1:" + silent.getLocalPort());
			main.onSyncRequested(true);
			AppRun.waitFor(() -> false, 1500);
			loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
		}
		// the closed server resets the request: the failure message follows
		assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != loading, 10000));
		assertFalse(loading.isShowing());
	}

	@Test
	public void lastParkingsZoneDroppedStillStartsAndACityPickSelectsItsFirstZone() {
		knownUser("ABC123");
		long now = System.currentTimeMillis() / 1000;
		// The old parking, with status 3, ended an hour ago in zone "999", and its timestamp is
		// set to that end.
		Transaction old = new Transaction(30, now - 7200, 3, now - 3600, "ABC123", "999", 0, now - 3600, 150,
				"old1", 0, "smart", "1", false);
		ParkingData.saveTransaction(app, old);
		ParkingData.updateTransactionTimestamp(app, old, now - 3600);
		// The cut-off is passed in milliseconds, now * 1000.
		ParkingData.deleteTransactionsBefore(app, now * 1000);
		MainActivity main = started();
		assertTrue(screen(main) instanceof MainWindowInactive);
		click(main, R.id.m_cities);
		((View) findText(main.getMainWindow().getView(), "Palanga").getParent()).performClick();
		AppRun.idle();
		// Choosing Palanga puts the first zone of its list into the session.
		assertEquals(ParkingData.getZonesForSelectedCity(main).get(0).id, main.parkingSession.getZone().id);
	}

	/** Real text sizes, as on the start command's screen, place the gears where a user finds them. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tutorialRunsToItsEnd() {
		// Only the plate is saved, not the tutorial flag, so the tutorial starts on this first
		// run.
		savedPlate("ABC123");
		MainActivity main = started();
		View root = main.getWindow().getDecorView();
		assertTrue(AppRun.waitFor(() -> root.findViewById(R.id.dimmer_1) != null, 3000));

		// taps and drags on the parking screen go through the window, past each step's dimmer
		touch(root, screen(main).findView(R.id.m_menu_auto), 0);
		assertTrue(AppRun.waitFor(() -> root.findViewById(R.id.dimmer_2) != null, 3000));
		// The plate choice is handed to MainActivity directly rather than by a tap.
		main.onPlateSelected(ParkingData.getPlateByName(main, "ABC123"));
		assertTrue(AppRun.waitFor(() -> root.findViewById(R.id.dimmer_3) != null, 3000));
		touch(root, screen(main).findView(R.id.m_menu_zone), 0);
		assertTrue(AppRun.waitFor(() -> root.findViewById(R.id.dimmer_4) != null, 3000));
		pickZone(main, "Red zone");
		assertTrue(AppRun.waitFor(() -> root.findViewById(R.id.dimmer_5) != null, 3000));
		View startGear = screen(main).findView(R.id.m_gear_touch);
		// Dragging the start gear up by its own height starts the parking and moves the tutorial
		// to step 6.
		touch(root, startGear, -startGear.getHeight());
		assertTrue(AppRun.waitFor(() -> root.findViewById(R.id.dimmer_6) != null, 5000));
		assertTrue(screen(main) instanceof MainScreenView);
		for (int step = 7; step <= 9; step++) {
			touch(root, root.findViewById(R.id.tutorial_next), 0);
			// The dimmer id for each step is held in a final local, which the lambda below needs.
			final int id = step == 7 ? R.id.dimmer_7 : step == 8 ? R.id.dimmer_8 : R.id.dimmer_9;
			assertTrue(AppRun.waitFor(() -> root.findViewById(id) != null, 3000));
		}
		// After steps 7 to 9 the counter reads "7 of 9", so dimmer numbers and the shown step
		// count differ.
		assertEquals("7 of 9", ((TextView) root.findViewById(R.id.tutorial_steps_textView)).getText().toString());
		View stopGear = screen(main).findView(R.id.m_gear_touch);
		// Dragging the stop gear down by its own height stops the parking; the counter then reads
		// "8 of 9".
		touch(root, stopGear, stopGear.getHeight());
		assertTrue(AppRun.waitFor(() -> root.findViewById(R.id.dimmer_10) != null, 5000));
		assertEquals("8 of 9", ((TextView) root.findViewById(R.id.tutorial_steps_textView)).getText().toString());
		touch(root, root.findViewById(R.id.tutorial_next), 0);
		assertTrue(AppRun.waitFor(() -> root.findViewById(R.id.dimmer_11) != null, 3000));
		touch(root, root.findViewById(R.id.tutorial_next), 0);
		assertTrue(AppRun.waitFor(() -> !main.tutorial.isRunning(), 3000));
		assertTrue(AppData.tutorialShown);
		// At the end the parking is stopped and the idle screen is back.
		assertTrue(screen(main) instanceof MainWindowInactive);
	}

	@Test
	public void networkLossAndReturnChangeWhatTheAppAllows() {
		knownUser("ABC123");
		MainActivity main = started();
		pickZone(main, "Red zone");
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Application.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored later.
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();

		shadowOf(cm).setActiveNetworkInfo(null);
		// The broadcast tells the app the network changed; with no active network it goes offline
		// and the time button opens nothing.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppRun.idle();
		assertFalse(MainActivity.online);
		click(main, R.id.m_time);
		assertFalse(main.isSideOpen());

		shadowOf(cm).setActiveNetworkInfo(network);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Coming back online may take background work, so the test waits up to five seconds before
		// checking.
		AppRun.waitFor(() -> MainActivity.online, 5000);
		assertTrue(MainActivity.online);
		click(main, R.id.m_time);
		assertTrue(main.isSideOpen());
		assertEquals(TimePickerSimpleWindow.class, main.getMainWindow().getClass());
	}

	@Test
	public void bankPageOpensAndItsReturnLinkFinishesThePayment() {
		knownUser("ABC123");
		MainActivity main = started();
		park(main, "Green zone");
		Transaction parked = ServiceController.getService(main).getCurrentTransaction();

		// Clears earlier starts so that the next one found is the bank page.
		shadowOf(main).clearNextStartedActivities();
		main.onPaymentConfirmed("11", "1");
		assertTrue(AppRun.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 10000));
		Intent page = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		// The page arrives as HTML in the "html" extra, not as a URL.
		assertTrue(page.getStringExtra("html").contains("North Bank"));

		WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
		WebView view = (WebView) web.findViewById(R.id.w_webView);
		// The return link carries the parking id in sTransactionID, and WebActivity finishes with
		// it as the "transaction_id" result.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "unipark.parking://payment?sTransactionID=" + parked.id);
		assertTrue(web.isFinishing());
		assertEquals(parked.id, shadowOf(web).getResultIntent().getStringExtra("transaction_id"));

		// Hands the result back to MainActivity as the system would on return.
		shadowOf(main).receiveResult(page, Activity.RESULT_OK, shadowOf(web).getResultIntent());
		// Completing the payment ends the parking: the idle screen returns, the service holds no
		// current parking and an alert is shown.
		assertTrue(AppRun.waitFor(() -> screen(main) instanceof MainWindowInactive, 10000));
		assertNull(ServiceController.getService(main).getCurrentTransaction());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(main.isSideOpen());
	}

	@Test
	public void smsPartCityOpensActivityMainAndItsResultComesBack() {
		knownUser("ABC123");
		MainActivity main = started();
		shadowOf(main).clearNextStartedActivities();
		click(main, R.id.m_cities);
		// Picking Trakai must open the SMS part, ActivityMain, for a result, with the plate passed
		// along.
		View trakai = findText(main.getMainWindow().getView(), "Trakai");
		((View) trakai.getParent()).performClick();
		AppRun.idle();

		Intent sms = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ActivityMain.class.getName(), sms.getComponent().getClassName());
		assertEquals("ABC123", sms.getStringExtra("plate_number"));

		// the user picks a smart city again in the SMS part, which answers with change_city
		AppData.lastSelectedCity = "Vilnius";
		// The city name and its id are both set, so they match the pick.
		AppData.lastSelectedCityID = ParkingData.getCityByName(main, "Vilnius").cityId;
		shadowOf(main).receiveResult(sms, Activity.RESULT_OK, new Intent().putExtra("change_city", true));
		AppRun.idle();
		// change_city keeps the user in MainActivity: no further activity starts and the cities
		// button shows Vilnius.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertEquals(View.VISIBLE, screen(main).findView(R.id.m_cities).getVisibility());
		assertEquals("Vilnius", ((TextView) screen(main).findView(R.id.m_cities)).getText().toString());
		assertFalse(main.isSideOpen());
	}

	@Test
	public void smartSmsParkingSendsItsSmsAndReactsToTheReply() {
		knownUser("ABC123");
		MainActivity main = started();
		// With isSmart off, starting a parking asks for confirmation and then goes by SMS.
		AppData.isSmart = false;
		pickZone(main, "Green zone");
		((MainWindowInactive) screen(main)).onForwardEnd();
		AppRun.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("1332", sent.getDestinationAddress());
		assertEquals("G ABC123", sent.getText());

		// The reply comes from the number the SMS went to; reading it starts the parking and
		// brings up the active screen.
		AppRun.smsFrom(sent.getDestinationAddress(), "ABC123 parking started");
		assertTrue(AppRun.waitFor(() -> screen(main) instanceof MainScreenView, 5000));
		assertEquals("ABC123", ServiceController.getService(main).getCurrentTransaction().plateNumber);
	}
}
