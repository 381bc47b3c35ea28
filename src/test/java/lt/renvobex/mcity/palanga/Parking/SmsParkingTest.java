/*
 * Robolectric tests that drive ActivityMain as a user would: pick a city and plate, tap a zone and
 * confirm the SMS dialogs. They then feed sent and delivery reports back through the
 * PendingIntents captured by the shadow SmsManager and check the stored ParkingSms rows, parking
 * history, alarms and notifications. Each test starts from a bound counter service and four seeded
 * cities. start() saves the last selected city in AppData before building the activity. Every
 * helper idles the main looper after acting, so posted work and dialog transactions finish before
 * the asserts run.
 */
package lt.renvobex.mcity.palanga.Parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import lt.renvobex.mcity.palanga.Parking.status.ParkingStatusTask;
import lt.renvobex.mcity.palanga.Parking.status.SmsZoneDialog;
import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.database.CityAdapter;
import lt.renvobex.mcity.palanga.mainscreen.SmsWaitWindow;
import lt.renvobex.mcity.palanga.service.CounterService;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.util.ParkingData;
import syrelix.Parking.AppRun;
import syrelix.Parking.MainActivity;
import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

/** The SMS part as MainActivity starts it (ActivityMain for result 1135). */
@RunWith(RobolectricTestRunner.class)
public class SmsParkingTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** What MainActivity leaves behind: the timer service bound and the cities of the update. */
	@Before
	public void bindServiceAndSeedCities() {
		// The service's binder is registered with the shadow application, so binding to
		// CounterService gets this instance. getService is then called and the looper idled, so
		// the connection callback has run before any test.
		CounterService service = Robolectric.setupService(CounterService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CounterService.class), service.onBind(null));
		ServiceController.getService(app);
		idle();
		// Clears the last sent SMS, so send() returns null when a test's flow sends nothing.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		CityAdapter cities = new CityAdapter(app);
		cities.open();
		String[] names = { "Vilnius", "Kaunas", "Klaipeda", "Siauliai" };
		// Cities get ids "1" to "4" in this order, and the tests select them by name.
		for (int i = 0; i < names.length; i++) cities.saveCity(String.valueOf(i + 1), names[i]);
		cities.close();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ActivityMain start(String city, Intent intent) {
		// Loading first keeps the other saved fields; only the last city changes, and it is saved
		// before the activity is built so the activity reads it.
		AppData.loadAppData(app);
		AppData.lastSelectedCity = city;
		AppData.saveAppData(app);
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
		idle();
		return activity;
	}

	private ActivityMain start(String city, String plate) {
		Intent intent = new Intent(app, ActivityMain.class);
		// With a null plate no extra is set, and the activity shows the plate saved earlier.
		if (plate != null) intent.putExtra("plate_number", plate);
		return start(city, intent);
	}

	private static DialogFragment dialog(ActivityMain activity, String tag) {
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static void click(ActivityMain activity, String tag, int button) {
		((AlertDialog) dialog(activity, tag).getDialog()).getButton(button).performClick();
		idle();
	}

	private static SmsZoneDialog openZone(ActivityMain activity, int zonePos) {
		shadowOf((ListView) activity.findViewById(R.id.zones_list)).performItemClick(zonePos);
		idle();
		return (SmsZoneDialog) dialog(activity, "DIALOG_SEND_SMS");
	}

	/**
	 * Opens the zone dialog, presses the given button (positive sends start or pay, neutral sends
	 * stop, as the tests use them) and confirms. It returns the last sent SMS, or null if none was
	 * sent.
	 */
	private static ShadowSmsManager.TextSmsParams send(ActivityMain activity, int zonePos, int button) {
		openZone(activity, zonePos);
		click(activity, "DIALOG_SEND_SMS", button);
		click(activity, "DIALOG_CONFIRM_SEND_SMS", Dialog.BUTTON_POSITIVE);
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	private void report(ShadowSmsManager.TextSmsParams sms, boolean delivered, int code) throws Exception {
		(delivered ? sms.getDeliveryIntent() : sms.getSentIntent()).send(app, code, null);
		idle();
	}

	private static ParkingSms row(String city, boolean fixed) {
		// Rows are looked up for plate ABC123 and zone letter Z; fixed is true for paid parkings
		// and false for start/stop ones in these tests.
		ArrayList<ParkingSms> rows = ParkingSms.findSms("ABC123", city, "Z", fixed);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private static void clickChild(ViewGroup holder, int childId, String text) {
		for (int i = 0; i < holder.getChildCount(); i++) {
			View row = holder.getChildAt(i);
			// Every child whose label matches is clicked, not just the first.
			if (text.equals(((TextView) row.findViewById(childId)).getText().toString())) row.performClick();
		}
		idle();
	}

	@Test
	public void pickCityPlateAndZoneThenSavedPlateReturns() {
		ActivityMain activity = start("Kaunas", "ABC123");
		activity.findViewById(R.id.m_cities).performClick();
		clickChild((ViewGroup) activity.findViewById(R.id.cities_holder), R.id.city_name, "Klaipeda");
		assertEquals(4, ((ListView) activity.findViewById(R.id.zones_list)).getAdapter().getCount());

		activity.findViewById(R.id.plates).performClick();
		idle();
		// The first child of the plate list is the input row: a text field, then the button that
		// adds its plate.
		ViewGroup inputRow = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.an_scroll)).getChildAt(0);
		((TextView) inputRow.getChildAt(0)).setText("lmn456");
		inputRow.getChildAt(1).performClick();
		idle();

		SmsZoneDialog zone = openZone(activity, 1);
		assertEquals(View.INVISIBLE, zone.getDialog().findViewById(R.id.fp_minus_duration).getVisibility());
		// The plate typed in lower case reaches the zone dialog upper-cased.
		assertEquals("LMN456", zone.platesNumber);
		assertEquals("PL", zone.city.getSymbol());
		assertEquals("M", zone.zone.getZoneLetter());

		// Started again without a plate, the SMS screen shows the plate saved last time.
		activity = start("Klaipeda", (String) null);
		assertEquals("LMN456", ((TextView) activity.findViewById(R.id.plates)).getText().toString());
	}

	@Test
	public void paidSmsReportsSetAlarmWhoseNotificationReopensZone() throws Exception {
		ActivityMain activity = start("Kaunas", "ABC123");
		ShadowSmsManager.TextSmsParams sms = send(activity, 0, Dialog.BUTTON_POSITIVE);
		assertEquals("1332", sms.getDestinationAddress());
		// Kaunas's first zone sends this text to 1332; the row is stored before any report, with
		// sentMillis still 0.
		assertEquals("PK 1 Z ABC123 NP", sms.getText());
		assertEquals(0, row("PK", true).sentMillis);

		report(sms, false, Activity.RESULT_OK);
		assertTrue(row("PK", true).sentMillis > 0);
		report(sms, true, Activity.RESULT_OK);
		assertEquals(1, ParkingData.getParkHistory(app).size());
		ParkingSms paid = row("PK", true);
		// Only the delivery report adds the history entry; the alarm is set (60 - 5) * 60000 =
		// 3,300,000 ms after deliveredMillis.
		assertEquals((60 - 5) * 60000L, alarms().peekNextScheduledAlarm().triggerAtTime - paid.deliveredMillis);

		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		idle();
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(paid.rowId);
		assertTrue(shadowOf(n).getContentTitle().toString().startsWith("Parking ends at"));

		SmsZoneDialog reopened = openFromNotification(n);
		assertEquals("ABC123", reopened.platesNumber);
		assertEquals("Z", reopened.zone.getZoneLetter());
	}

	private SmsZoneDialog openFromNotification(Notification n) {
		Intent intent = shadowOf(n.contentIntent).getSavedIntent();
		// The notification's intent alone reopens the zone's dialog, even with another city saved.
		return (SmsZoneDialog) dialog(start("Vilnius", intent), "DIALOG_SEND_SMS");
	}

	@Test
	public void deletingPaidParkingRemovesRowAndAlarm() throws Exception {
		ActivityMain activity = start("Kaunas", "ABC123");
		report(send(activity, 0, Dialog.BUTTON_POSITIVE), true, Activity.RESULT_OK);
		assertEquals(1, alarms().getScheduledAlarms().size());

		// Delete is reached from the zone dialog and needs a second confirmation; it removes both
		// the row and its alarm.
		openZone(activity, 0).getDialog().findViewById(R.id.status_delete).performClick();
		idle();
		click(activity, "DIALOG_CONFIRM_ACTIVE_PARKING_DELETE", Dialog.BUTTON_POSITIVE);
		assertEquals(null, row("PK", true));
		assertEquals(0, alarms().getScheduledAlarms().size());
	}

	@Test
	public void startAndStopBySmsWhereFailedStopKeepsParkingRunning() throws Exception {
		ActivityMain activity = start("Siauliai", "ABC123");
		// In Siauliai parking is started and stopped by SMS; a stop with none started sends
		// nothing and shows a toast.
		assertEquals(null, send(activity, 0, Dialog.BUTTON_NEUTRAL));
		assertEquals("No started parking to stop", ShadowToast.getTextOfLatestToast());
		ShadowSmsManager.TextSmsParams start = send(activity, 0, Dialog.BUTTON_POSITIVE);
		assertEquals("uStart Z ABC123", start.getText());
		report(start, true, Activity.RESULT_OK);
		int rowId = row("PS", false).rowId;

		ShadowSmsManager.TextSmsParams stop = send(activity, 0, Dialog.BUTTON_NEUTRAL);
		assertEquals("uStop Z ABC123", stop.getText());
		// The stop SMS carries the start row's id in its sent intent, so its reports act on that
		// row.
		assertEquals(rowId, shadowOf(stop.getSentIntent()).getSavedIntent().getIntExtra("row_id", 0));
		// A cancelled delivery keeps the parking; only a successful one removes the row.
		report(stop, true, Activity.RESULT_CANCELED);
		assertEquals(rowId, row("PS", false).rowId);
		report(stop, true, Activity.RESULT_OK);
		assertEquals(null, row("PS", false));
		// A start, a stop and a stop with no start are no paid parkings for the history.
		assertEquals(0, ParkingData.getParkHistory(app).size());
	}

	@Test
	public void statusLoadedForAZoneDialogClosedMeanwhileIsDropped() {
		ActivityMain activity = start("Kaunas", "ABC123");
		SmsZoneDialog zone = openZone(activity, 0);
		// Runnable::run runs the background step at once on the test thread, so its result arrives
		// after the dialog is dismissed and must not show the dialog again.
		new ParkingStatusTask(zone).executeOnExecutor(Runnable::run);
		zone.dismiss();
		activity.getSupportFragmentManager().executePendingTransactions();
		idle();
		assertEquals(null, dialog(activity, "DIALOG_SEND_SMS"));
	}

	@Test
	public void replyInPartsIsOneBroadcastForThisAppOnly() {
		// smsWaiting is static and is reset right after, so later tests see no pending wait.
		SmsWaitWindow.smsWaiting = true;
		// The reply comes in two parts from 1332, which are joined into one message.
		AppRun.smsFrom("1332", "ABC123 parking st", "arted in zone Z");
		idle();
		SmsWaitWindow.smsWaiting = false;
		ArrayList<Intent> replies = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.mlietuva.parking.sms.receive".equals(i.getAction())) replies.add(i);
		}
		assertEquals(1, replies.size());
		assertEquals("ABC123 parking started in zone Z", replies.get(0).getStringExtra("message"));
		assertTrue(replies.get(0).getBooleanExtra("success", false));
		// The broadcast is limited to this app's package.
		assertEquals(app.getPackageName(), replies.get(0).getPackage());
	}

	@Test
	public void activePlateOrOnlineCityGoesBackToMainActivityWithResult() {
		ActivityMain activity = start("Kaunas", "ABC123");
		// A plate chosen here ends the activity, with change_plate and the plate in the result.
		activity.onPlateSelected(new lt.renvobex.mcity.palanga.model.Vehicle("XYZ789", 1, 0));
		Intent result = shadowOf(activity).getResultIntent();
		assertTrue(activity.isFinishing() && result.getBooleanExtra("change_plate", false));
		assertEquals("XYZ789", result.getStringExtra("plate_number"));

		ActivityManager.AppTask task = ShadowAppTask.newInstance();
		ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
		info.baseActivity = new ComponentName(app, MainActivity.class);
		((ShadowAppTask) Shadow.extract(task)).setTaskInfo(info);
		// Makes the activity manager report a task whose base activity is MainActivity.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Collections.singletonList(task));
		activity = start("Kaunas", "ABC123");
		activity.findViewById(R.id.m_cities).performClick();
		// Choosing Vilnius then also finishes the activity, with change_city set.
		clickChild((ViewGroup) activity.findViewById(R.id.cities_holder), R.id.city_name, "Vilnius");
		assertTrue(activity.isFinishing() && shadowOf(activity).getResultIntent().getBooleanExtra("change_city", false));
	}

	@Test
	public void platesOfOlderInstallMoveToDatabaseAndSmsScreen() {
		// Older installs kept the plates in preferences under keys ending in a semicolon, as JSON
		// from index to plate, plus the current plate; AppUpgrader moves them.
		MyApplication.getInstance().prefs.edit()
				.putString("syrelix.parking.licence_plates_list;", "{\"0\":\"AAA111\",\"1\":\"BBB222\"}")
				.putString("syrelix.parking.licence_plate;", "BBB222").apply();
		new lt.renvobex.mcity.palanga.Parking.upgrade.AppUpgrader();
		assertEquals(java.util.Arrays.asList("AAA111", "BBB222"), lt.renvobex.mcity.palanga.util.ParkingData.getPlateNumbers());
		ActivityMain activity = start("Kaunas", (String) null);
		assertEquals("BBB222", ((TextView) activity.findViewById(R.id.plates)).getText().toString());

		activity.onPlatesRequested();
		idle();
		ViewGroup rows = (ViewGroup) activity.getMainWindow().findView(R.id.an_scroll);
		ArrayList<String> listed = new ArrayList<>();
		View first = null;
		// Index 0 is the input row, so plate rows start at 1; their order is not fixed, hence the
		// sort.
		for (int i = 1; i < rows.getChildCount(); i++) {
			TextView label = (TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(0);
			listed.add(label.getText().toString());
			first = "AAA111".equals(label.getText().toString()) ? label : first;
		}
		Collections.sort(listed);
		assertEquals(java.util.Arrays.asList("AAA111", "BBB222"), listed);
		// Clicking a listed plate makes it the SMS screen's plate.
		first.performClick();
		idle();
		assertEquals("AAA111", ((TextView) activity.findViewById(R.id.plates)).getText().toString());
	}
}
