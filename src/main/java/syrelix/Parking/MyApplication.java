package syrelix.Parking;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.timezone.JodaTimeZoneSetup;
import lt.renvobex.mcity.palanga.Parking.City;
import lt.renvobex.mcity.palanga.Parking.ParkingAlarms;
import lt.renvobex.mcity.palanga.Parking.SmsSender;
import lt.renvobex.mcity.palanga.Parking.upgrade.AppUpgrader;
import lt.renvobex.mcity.palanga.Parking.database.DatabaseAdapter;
import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.controllers.AnalyticsTracker;
import lt.renvobex.mcity.palanga.controllers.SessionStore;
import lt.renvobex.mcity.palanga.notification.ReminderScheduler;
import lt.renvobex.mcity.palanga.util.Logger;

/**
 * The application object: crash reports, time zones, app data, the SMS module's shared objects
 * (cities, database, alarms, SMS sender) and the local reminder scheduler.
 * Crash reports are collected by ACRA with no report target set, so nothing is sent.
 */
@ReportsCrashes(formKey = "")
public class MyApplication extends Application {

	private static MyApplication instance;
	private static AnalyticsTracker analytics;
	private static SessionStore sessionStore;
	private static ReminderScheduler reminders;
	private static Activity foregroundActivity;

	/** Preferences of the SMS module (keys "syrelix.parking.*"). */
	public SharedPreferences prefs;
	/** The SMS module's cities with their zones, by city index. */
	public ArrayList<City> zones;
	public ArrayList<City> cities;
	public ParkingAlarms parkingManager;
	/** Row ids of SMS parkings being followed. */
	public Set<Integer> parkingTracker = new HashSet<Integer>();
	public SmsSender smsSender;
	public SmsSender parkingService;

	private DatabaseAdapter database;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that code called later in onCreate can already use getInstance.
		instance = this;
		// ACRA is initialised early so that crashes in the rest of startup are collected.
		ACRA.init(this);
		JodaTimeZoneSetup.initialize(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		AppData.loadAppData(this);
		getDatabase();
		// Only its constructor's work is needed, and the object is not kept. The tests show it
		// moving plates stored in prefs into the database, so it runs after prefs and the database
		// are set up.
		new AppUpgrader();

		zones = new ArrayList<City>();
		// Creates six cities, with indexes 0 to 5.
		for (int i = 0; i < 6; i++) {
			zones.add(new City(i));
		}
		// cities is the same list object as zones, not a copy, so a change made through either
		// name shows in both.
		cities = zones;

		analytics = new AnalyticsTracker(this);
		sessionStore = new SessionStore(this);
		reminders = new ReminderScheduler(this);

		parkingManager = new ParkingAlarms();
		smsSender = new SmsSender();
		// parkingService and smsSender are one and the same sender.
		parkingService = smsSender;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/** The SMS module's database (ParkingDB.sqlite), opened on first use. */
	public synchronized DatabaseAdapter getDatabase() {
		// Synchronized so that concurrent first calls open only one adapter.
		if (database == null) {
			database = new DatabaseAdapter(this);
		}
		return database;
	}

	/**
	 * These getters return null until onCreate has run.
	 */
	public static AnalyticsTracker getAnalytics() {
		return analytics;
	}

	/**
	 * This returns the same tracker as getAnalytics.
	 */
	public static AnalyticsTracker getTracker() {
		return analytics;
	}

	public static SessionStore getSessionStore() {
		return sessionStore;
	}

	public static ReminderScheduler getParkingNotifier() {
		return reminders;
	}

	/**
	 * This returns the same scheduler as getParkingNotifier.
	 */
	public static ReminderScheduler getPrefsManager() {
		return reminders;
	}

	public static void setForegroundActivity(Activity activity) {
		foregroundActivity = activity;
	}

	/**
	 * Compares the SIM card in the phone with the one stored in AppData and stores the new one
	 * when it differs (no card is stored as null).
	 */
	public static void checkSimCard(Context context) {
		String simId = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only a SIM in the ready state is read. With no card or a locked card simId stays null,
		// which counts as a change when an id is stored.
		if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
			try {
				simId = tm.getSimSerialNumber();
			} catch (SecurityException e) {
				// If reading the serial number is refused, the operator code is used instead.
				simId = tm.getSimOperator();
			}
		}
		String stored = AppData.simCardId;
		// null against null is no change. null against a stored id, or two different ids, counts
		// as a change and is saved.
		if (simId == null ? stored != null : !simId.equals(stored)) {
			Logger.warning("MyApplication", "SIM card changed: " + stored + " -> " + simId);
			AppData.simCardId = simId;
			AppData.saveAppData(context);
		}
	}
}
