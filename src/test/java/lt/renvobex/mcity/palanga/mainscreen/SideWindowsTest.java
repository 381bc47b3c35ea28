/*
 * Opens each menu-panel window by id through main.openWindow and checks its content and where its
 * buttons lead. Every step waits up to 10 seconds for the expected window type. The tests cover
 * the info pages, parking history and city choice by tap and by GPS, the latter with a stubbed
 * geocoder. They also cover zone details, the simple and advanced time pickers, the map, payments
 * and the SMS-part ActivityMain. Several tests set static AppData fields, and one changes the
 * default Locale and restores it in a finally block.
 */
package lt.renvobex.mcity.palanga.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import lt.renvobex.mcity.palanga.Parking.ActivityMain;
import lt.renvobex.mcity.palanga.api.TransactionRequest;
import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.location.GpsLocatorTest;
import lt.renvobex.mcity.palanga.model.TimeOfDay;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.service.CounterService;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.slider.SlideWindow;
import lt.renvobex.mcity.palanga.util.ParkingData;
import syrelix.Parking.AppFlags;
import syrelix.Parking.AppRun;
import syrelix.Parking.MainActivity;
import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

/** The menu-panel windows of the online part, opened by window id as AppFlags joins them. */
@RunWith(RobolectricTestRunner.class)
public class SideWindowsTest extends AppWindowsBase {

	/** Wednesday 9 December 2026, 12:00 in Vilnius: inside every zone's paid hours. */
	static final long NOON = 1796810400000L;
	/** Sunday 13 December 2026, 21:00 in Vilnius. */
	static final long SUNDAY_NINE_PM = 1797188400000L;

	/**
	 * Wraps AppRun.waitFor with a 10 s limit and asserts its result, so a timeout fails at the
	 * wait and not at a later, less clear check.
	 */
	void waitFor(BooleanSupplier condition) {
		assertTrue(AppRun.waitFor(condition, 10000));
	}

	<T> T shown(Class<T> type) {
		// Waits until the panel shows a window of this type, then casts it; the wait fails the
		// test otherwise.
		waitFor(() -> type.isInstance(main.getMainWindow()));
		return type.cast(main.getMainWindow());
	}

	<T> T open(int window, Class<T> type) {
		main.openWindow(window);
		return shown(type);
	}

	/**
	 * The last URL the window's WebView loaded, from Robolectric's shadow.
	 */
	String loaded(SlideWindow window) {
		return shadowOf((WebView) window.findView(R.id.web_holder)).getLastLoadedUrl();
	}

	Zone zone(String name) {
		// Linear search by exact name over the zones ParkingData returns; an unknown name fails
		// the test.
		for (Zone zone : ParkingData.getAllZones(main)) {
			if (zone.name.equals(name)) {
				return zone;
			}
		}
		throw new AssertionError("no zone " + name);
	}

	/**
	 * The resource id the drawable was created from, via Robolectric's drawable shadow, so icons
	 * can be compared by id.
	 */
	int imageOf(SlideWindow window, int id) {
		return shadowOf(((ImageView) window.findView(id)).getDrawable()).getCreatedFromResId();
	}

	void addPlate(String plate) {
		PlateWindow plates = open(225, PlateWindow.class);
		TextView input = (TextView) plates.plateList.getInputView();
		// The click below goes to the second child of the input's parent, the button beside the
		// field.
		input.setText(plate);
		((ViewGroup) input.getParent()).getChildAt(1).performClick();
		AppRun.idle();
	}

	@Test
	public void infoLeadsToGuideRatingContactsAndTerms() {
		AppData.lastSelectedCity = "Palanga";
		InfoView info = open(232, InfoView.class);
		String version = ((TextView) info.findView(R.id.versionText)).getText().toString();
		// The version text must not still hold its placeholder.
		assertFalse(version.contains("*VERSION*"));
		assertEquals(View.VISIBLE, info.findView(R.id.info_guide).getVisibility());
		info.findView(R.id.info_rate_app).performClick();
		// nextStarted gives the next intent the activity started; rating opens the store page for
		// the app's package.
		assertEquals("market://details?id=syrelix.Parking", AppRun.nextStarted(main).getDataString());

		info.findView(R.id.info_contacts).performClick();
		ContactsView contacts = shown(ContactsView.class);
		assertTrue(loaded(contacts).endsWith("/kontaktai.html"));
		WebView page = (WebView) contacts.findView(R.id.web_holder);
		// The WebView client must claim tel: links, returning true, and start them as an intent
		// instead of loading them.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:+37000000000"));
		assertEquals("tel:+37000000000", AppRun.nextStarted(main).getDataString());
		contacts.findView(R.id.info_back).performClick();

		shown(InfoView.class).findView(R.id.info_rules).performClick();
		LicenceView terms = shown(LicenceView.class);
		assertTrue(loaded(terms).endsWith("/naudojimosi_salygos.html"));
		terms.findView(R.id.licence_back).performClick();

		shown(InfoView.class).findView(R.id.info_guide).performClick();
		// The guide turns on tutorial mode and smart mode.
		assertTrue(AppFlags.tutorialMode);
		assertTrue(AppData.isSmart);
	}

	@Test
	public void historyWithoutParkingsShowsItsTextAndHelpPage() {
		ParkHistoryScreen history = open(241, ParkHistoryScreen.class);
		assertEquals(View.VISIBLE, history.findView(R.id.no_park_text).getVisibility());
		history.findView(R.id.m_info).performClick();
		ParkingHistoryInfo help = shown(ParkingHistoryInfo.class);
		assertTrue(loaded(help).endsWith("/parkavimo_istorija.html"));
		help.findView(R.id.info_back).performClick();
		shown(ParkHistoryScreen.class).findView(R.id.history_back).performClick();
		// Back from the history closes the side panel.
		waitFor(() -> !main.isSideOpen());
	}

	/**
	 * The LocalityGeocoder shadow makes geocoding return whatever locality the test sets.
	 */
	@Test
	@Config(shadows = GpsLocatorTest.LocalityGeocoder.class)
	public void citiesArePickedByTapAndFoundByGps() {
		AppData.lastSelectedCity = "Palanga";
		CitiesView cities = open(235, CitiesView.class);
		LinearLayout rows = (LinearLayout) cities.findView(R.id.cities_holder);
		// One row per city in ParkingData.
		assertEquals(ParkingData.getAllCities(main).size(), rows.getChildCount());
		row(rows, "Vilnius").performClick();
		assertEquals("Vilnius", AppData.lastSelectedCity);
		// A tap sets the city and marks the choice as manual.
		assertTrue(AppData.manualCity);
		waitFor(() -> !main.isSideOpen());

		cities = open(235, CitiesView.class);
		LocationManager location = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		GpsLocatorTest.LocalityGeocoder.locality = "Palanga";
		ViewGroup holder = (ViewGroup) cities.findView(R.id.auto_holder);
		Switch auto = (Switch) holder.getChildAt(holder.getChildCount() - 1);
		// Turned off and then on so the change listener runs, whatever state the switch started
		// in.
		auto.setChecked(false);
		auto.setChecked(true);
		AppRun.idle();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(55.917);
		fix.setLongitude(21.068);
		fix.setTime(System.currentTimeMillis());
		shadowOf(location).simulateLocation(fix);
		LinearLayout found = (LinearLayout) cities.findView(R.id.cities_holder);
		// Selection shows as each row's check icon; waits until Palanga's is the on drawable.
		waitFor(() -> check(found, "Palanga") == R.drawable.city_check_on_new);
		assertEquals("Palanga", AppData.lastSelectedCity);
		assertEquals(R.drawable.city_check_off, check(found, "Vilnius"));
	}

	/**
	 * Finds the row by its city_name text; an unknown city fails the test.
	 */
	View row(LinearLayout rows, String city) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (((TextView) rows.getChildAt(i).findViewById(R.id.city_name)).getText().toString().equals(city)) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no city " + city);
	}

	/**
	 * The resource id of the row's selector icon, compared with the on and off drawables.
	 */
	int check(LinearLayout rows, String city) {
		return shadowOf(((ImageView) row(rows, city).findViewById(R.id.selector)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void zoneInfoShowsPriceAndWeekAndSelectsTheZone() {
		// onZoneChanged opens the details dialog; the zone is selected only on confirm.
		main.onZoneChanged(zone("Resort zone"));
		ZoneInfoDialog info = shown(ZoneInfoDialog.class);
		assertEquals("Resort zone", ((TextView) info.findView(R.id.zd_name)).getText().toString());
		// The leading space belongs to the interval text as shown.
		assertEquals(" 15 min", ((TextView) info.findView(R.id.zd_interval)).getText().toString());
		// One line per weekday, so 7 lines; the first reads 8.30 h - 22.00 h.
		String[] week = ((TextView) info.findView(R.id.zd_time_hours)).getText().toString().split("\n");
		assertEquals(7, week.length);
		assertEquals("8.30 h - 22.00 h", week[0]);
		info.findView(R.id.zd_confirm).performClick();
		assertEquals("Resort zone", main.parkingSession.getZone().name);
		waitFor(() -> !main.isSideOpen());
		// Back from the details leads to the plate window.
		info.findView(R.id.zd_back).performClick();
		shown(PlateWindow.class);

		main.onZoneChanged(zone("Station car park"));
		ZoneInfoDialog offStreet = shown(ZoneInfoDialog.class);
		LinearLayout body = (LinearLayout) offStreet.findView(R.id.zd_body);
		int rows = body.getChildCount();
		// Counting from the end: the second-to-last body row holds the off-street price
		// description.
		assertEquals("Each started hour", ((TextView) body.getChildAt(rows - 2).findViewById(R.id.description)).getText().toString());
		// Calling onAttached again must not add the body rows twice.
		offStreet.onAttached();
		assertEquals(rows, body.getChildCount());
	}

	@Test
	public void zoneInfoLeftOpenSelectsNoZoneOnceAParkingRuns() throws Exception {
		addPlate("LOT100");
		main.onZoneChanged(zone("Resort zone"));
		ZoneInfoDialog info = shown(ZoneInfoDialog.class);
		// Off-street parking starts at the car park's gate; the sync that finds it binds the panel again.
		new TransactionRequest(main).createParking("LOT100", "150", "0", "0", "0");
		sync();
		// The sync leaves the open details in place.
		assertEquals(info, main.getMainWindow());
		info.findView(R.id.zd_confirm).performClick();
		// Confirm after a parking appeared selects the running parking's zone, Station car park,
		// not the zone shown.
		assertEquals("Station car park", main.parkingSession.getZone().name);
	}

	@Test
	public void presetTimeSetsTheOrderAndTheAdvancedPickerConfirmsHours() {
		main.onZoneSelected(zone("Green zone"), true);
		// Pins the service clock at NOON so the presets fall inside paid hours.
		ServiceController.getService(main).setTimeLimit(NOON);
		TimePickerSimpleWindow simple = open(224, TimePickerSimpleWindow.class);
		simple.findView(R.id.ts_2hours).performClick();
		assertEquals(120, main.parkingSession.getFixedTime());
		assertEquals(1001, main.parkingSession.getStatus());
		// The chosen preset shows its pressed icon; the advanced button keeps its plain one.
		assertEquals(R.drawable.t_simple_icon_pressed, imageOf(simple, R.id.ts_2hours_image));
		assertEquals(R.drawable.t_more_icon, imageOf(simple, R.id.ts_advanced_image));
		waitFor(() -> !main.isSideOpen());

		simple.findView(R.id.ts_advanced).performClick();
		TimePickerWindow advanced = shown(TimePickerWindow.class);
		// The advanced picker opens on its first page.
		assertEquals(0, ((ViewSwitcher) advanced.findView(R.id.time_picker_switcher)).getDisplayedChild());
		// Status reset so that the assertion after confirm proves the confirm sets it again.
		main.parkingSession.setStatus(0);
		advanced.findView(R.id.time_confirm_button).performClick();
		assertEquals(1001, main.parkingSession.getStatus());
		assertTrue(main.parkingSession.getAutoAdjusted());
		advanced.findView(R.id.t_back).performClick();
		simple = shown(TimePickerSimpleWindow.class);

		// A zone paid from 20.00 to 2.00, on a Sunday evening where weeks start on Monday.
		Zone night = zone("Green zone");
		// Paid hours from 20:00 to 02:00 cross midnight.
		night.startTime = new TimeOfDay(20, 0);
		night.endTime = new TimeOfDay(2, 0);
		main.parkingSession.setZoneQuietly(night);
		ServiceController.getService(main).setTimeLimit(SUNDAY_NINE_PM);
		Locale locale = Locale.getDefault();
		// Set only around the tap and restored in finally, so a failure does not leave the default
		// locale changed for later tests.
		Locale.setDefault(new Locale("lt", "LT"));
		try {
			simple.findView(R.id.ts_1hour).performClick();
		} finally {
			Locale.setDefault(locale);
		}
		// Still 60 minutes across the midnight and week boundary.
		assertEquals(60, main.parkingSession.getFixedTime());
	}

	@Test
	public void aClosedTimePickerNoLongerClosesThePanelOnTicks() {
		main.onZoneSelected(zone("Green zone"), true);
		open(224, TimePickerSimpleWindow.class);
		open(228, TimePickerWindow.class);
		open(232, InfoView.class);
		main.parkingSession.setZoneQuietly(null);
		// The result is ignored on purpose: the panel must stay open for the full 3 s after the
		// zone is cleared, which the next line asserts.
		AppRun.waitFor(() -> !main.isSideOpen(), 3000);
		assertTrue(main.isSideOpen());
	}

	/**
	 * Robolectric instruments the location package's classes for this test.
	 */
	@Test
	@Config(instrumentedPackages = "lt.renvobex.mcity.palanga.location")
	public void theStartCitySearchWithNoFixKeepsTheZoneAndTheOpenWindow() {
		main.onZoneSelected(zone("Green zone"), true);
		open(232, InfoView.class);
		// Twenty seconds of main-looper time pass with no GPS fix delivered.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		assertEquals("Green zone", main.parkingSession.getZone().name);
		assertTrue(main.getMainWindow() instanceof InfoView);
		assertTrue(main.isSideOpen());
	}

	@Test
	public void theSmsPartListsTheZonesOfTheCityItIsOpenedForAndItsInfoButtonLeadsToTermsAndContacts() {
		// Opened from an SMS parking's reminder, for a city other than the last selected one.
		AppData.lastSelectedCity = "Vilnius";
		// Started with a city symbols extra that differs from the last selected city.
		ActivityMain sms = Robolectric.buildActivity(ActivityMain.class,
				new Intent(main, ActivityMain.class).putExtra("EXTRA_CITY_SYMBOLS", "PT")).setup().get();
		ListView zones = (ListView) sms.findViewById(R.id.zones_list);
		// The list holds the zones of entry 5 of MyApplication's zone groups, following the extra
		// instead of the last selected city.
		assertEquals(MyApplication.getInstance().zones.get(5).zones.size(), zones.getAdapter().getCount());
		assertEquals(MyApplication.getInstance().zones.get(5).zones.get(0), zones.getAdapter().getItem(0));
		sms.findViewById(R.id.m_info).performClick();
		waitFor(() -> sms.getMainWindow() instanceof InfoView);
		sms.getMainWindow().findView(R.id.info_rules).performClick();
		waitFor(() -> sms.getMainWindow() instanceof LicenceView);
		sms.getMainWindow().findView(R.id.licence_back).performClick();
		waitFor(() -> sms.getMainWindow() instanceof InfoView);
		sms.getMainWindow().findView(R.id.info_contacts).performClick();
		waitFor(() -> sms.getMainWindow() instanceof ContactsView);
		assertTrue(loaded(sms.getMainWindow()).endsWith("/kontaktai.html"));
		sms.getMainWindow().findView(R.id.info_back).performClick();
		waitFor(() -> sms.getMainWindow() instanceof InfoView);
		sms.getMainWindow().findView(R.id.info_sms_parking).performClick();
		waitFor(() -> sms.getMainWindow() instanceof SmsInfoWindow);
		// onWindow239 switches the window to the smart instructions.
		sms.onWindow239();
		waitFor(() -> sms.getMainWindow() instanceof SmartInfoWindow);
	}

	@Test
	public void mapCentresOnTheCityWithZonesDrawn() {
		AppData.lastSelectedCity = "Vilnius";
		MapWindow map = open(230, MapWindow.class);
		GoogleMap google = ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.mapFrag)).getMap();
		// The camera is centred on the city's latitude at zoom 13.
		assertEquals(54.678215, google.getCameraPosition().target.latitude, 1e-6);
		assertEquals(13f, google.getCameraPosition().zoom, 0f);
		assertTrue(google.isMyLocationEnabled());
		assertFalse(google.getPolygons().isEmpty());
		// The off-street car park: four corners, its price marker where the data puts it.
		int carParks = 0;
		for (Polygon polygon : google.getPolygons()) {
			// Off-street car parks are found by their fill colour; exactly one is expected, with
			// four corners.
			if (polygon.getFillColor() == Color.parseColor("#606A4FB3")) {
				assertEquals(4, polygon.getPoints().size());
				carParks++;
			}
		}
		assertEquals(1, carParks);
		// The first marker is the car park's price marker, at the position set in the test data.
		Marker price = google.getMarkers().get(0);
		assertEquals("Station car park", price.getTitle());
		assertEquals(54.670, price.getPosition().latitude, 1e-9);
		assertEquals(25.280, price.getPosition().longitude, 1e-9);
		map.findView(R.id.map_back).performClick();
		waitFor(() -> !main.isSideOpen());
	}

	@Test
	public void paymentsListBanksAndSwitchAutoPaymentOn() {
		PaymentsScreen payments = open(236, PaymentsScreen.class);
		ListView banks = (ListView) payments.findView(R.id.payment_holder);
		assertEquals(ParkingData.getPaymentMethods(main).size(), banks.getAdapter().getCount());
		// A plate is added and the screen reopened so the auto-payment switch applies to that
		// vehicle.
		addPlate("ABC123");
		payments = open(236, PaymentsScreen.class);
		ViewGroup holder = (ViewGroup) payments.findView(R.id.switchHolder);
		Switch auto = (Switch) holder.getChildAt(holder.getChildCount() - 1);
		assertFalse(auto.isChecked());
		auto.setChecked(true);
		// Polled because the switch's change is applied asynchronously before the vehicle and the
		// stored plate show autoPayment 1.
		waitFor(() -> main.parkingSession.getVehicle().autoPayment == 1);
		assertEquals(1, ParkingData.getPlateByName(main, "ABC123").autoPayment);
	}

	@Test
	public void runningParkingIsExtendedByPresetPaidByBankAndListed() throws Exception {
		AppData.isSmart = true;
		addPlate("ABC123");
		main.onZoneChanged(zone("Green zone"));
		shown(ZoneInfoDialog.class).findView(R.id.zd_confirm).performClick();
		open(224, TimePickerSimpleWindow.class).findView(R.id.ts_1hour).performClick();
		// The same private currentWindow field MainActivity holds, read by reflection to reach the
		// idle screen.
		Field screen = MainActivity.class.getDeclaredField("currentWindow");
		screen.setAccessible(true);
		((MainWindowInactive) screen.get(main)).onForwardEnd();
		CounterService service = ServiceController.getService(main);
		waitFor(() -> service.getCurrentTransaction() != null);

		open(224, TimePickerSimpleWindow.class).findView(R.id.ts_5hours).performClick();
		// The session's time after the five-hour preset is the stop time the running transaction
		// must reach.
		long asked = main.parkingSession.getCurrentTimeSeconds();
		waitFor(() -> service.getCurrentTransaction().autoStopTime == asked);
		waitFor(() -> !main.isSideOpen());
		// A preset tapped after the order lost its zone extends nothing and says so.
		TimePickerSimpleWindow simple = open(224, TimePickerSimpleWindow.class);
		Zone green = main.parkingSession.getZone();
		main.parkingSession.setZoneQuietly(null);
		simple.findView(R.id.ts_1hour).performClick();
		assertEquals("Unknown error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Restored so the bank payment below sees the zone again.
		main.parkingSession.setZoneQuietly(green);

		ListView banks = (ListView) open(236, PaymentsScreen.class).findView(R.id.payment_holder);
		// Taps the second bank row, built fresh from the adapter.
		banks.getAdapter().getView(1, null, banks).performClick();
		payOnBankPage("ABC123");

		ParkHistoryScreen history = open(241, ParkHistoryScreen.class);
		// After the payment, the history lists at least one parking and hides the empty text.
		assertEquals(View.GONE, history.findView(R.id.no_park_text).getVisibility());
		assertTrue(((ListView) history.findView(R.id.history_list)).getAdapter().getCount() > 0);
	}
}
