/*
 * Abstract activity base that first sends the app back through StartActivity if that activity has
 * not launched. It then migrates the user database, starts the counter service and builds the
 * parking session from the service's transaction and the last stored one. showWindow turns an
 * integer window id into a newly built window, except the map window, which is cached and reused.
 * It sets the anchor scale for that id and records the id in windowId, which the next call
 * compares against to choose between rebuilding and just opening the side panel. Subclasses supply
 * onBackRequested, which the back key triggers.
 */
package syrelix.Parking;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import lt.renvobex.mcity.palanga.TimePicker.TimePickerUtils;
import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.database.DatabaseMigrator;
import lt.renvobex.mcity.palanga.database.Patches;
import lt.renvobex.mcity.palanga.location2.GpsManager;
import lt.renvobex.mcity.palanga.mainscreen.CitiesView;
import lt.renvobex.mcity.palanga.mainscreen.ContactsView;
import lt.renvobex.mcity.palanga.mainscreen.InfoView;
import lt.renvobex.mcity.palanga.mainscreen.LicenceView;
import lt.renvobex.mcity.palanga.mainscreen.MainListener;
import lt.renvobex.mcity.palanga.mainscreen.MapWindow;
import lt.renvobex.mcity.palanga.mainscreen.ParkHistoryScreen;
import lt.renvobex.mcity.palanga.mainscreen.ParkingHistoryInfo;
import lt.renvobex.mcity.palanga.mainscreen.PaymentsScreen;
import lt.renvobex.mcity.palanga.mainscreen.PlateWindow;
import lt.renvobex.mcity.palanga.mainscreen.ReminderWindow;
import lt.renvobex.mcity.palanga.mainscreen.SmartInfoWindow;
import lt.renvobex.mcity.palanga.mainscreen.SmsInfoWindow;
import lt.renvobex.mcity.palanga.mainscreen.TimePickerSimpleWindow;
import lt.renvobex.mcity.palanga.mainscreen.TimePickerWindow;
import lt.renvobex.mcity.palanga.mainscreen.ZoneInfoDialog;
import lt.renvobex.mcity.palanga.mainscreen.ZoneSelectDialog;
import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.model.Vehicle;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.transaction.Transaction;
import lt.renvobex.mcity.palanga.service.CounterService;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.slider.SlideActivity;
import lt.renvobex.mcity.palanga.update.UpdateManager;
import lt.renvobex.mcity.palanga.util.Logger;
import lt.renvobex.mcity.palanga.util.NetworkUtils;
import lt.renvobex.mcity.palanga.util.ParkingData;

public abstract class AppFlags extends SlideActivity implements MainListener {
	/**
	 * Read in showWindow: while false, reselecting the current window with the side panel open
	 * shows the main window instead. onCreate resets it to false.
	 */
	public static boolean initialized = false;
	public static boolean tutorialMode = false;
	public static boolean skipChecks = false;
	public static boolean sessionUpdatesPaused = false;
	public Tutorial tutorial;
	/**
	 * Id of the window last passed to showWindow, 0 until the first switch. It is set only after
	 * the new window is built, so the window constructors in the switch still receive the previous
	 * id.
	 */
	public int windowId;
	public ParkingSession parkingSession;
	public GpsManager gpsManager;
	/**
	 * Read only when window 233 is opened, which reads its streetTypeId, so setZone must have
	 * stored a non-null zone before then.
	 */
	private Zone zone;
	public MapWindow mapWindow;
	/**
	 * Compared with the current anchor scale, so setAnchorScale runs only when the scale actually
	 * changes.
	 */
	private final float fullScale = 1.0f;
	private final float reducedScale = 0.25f;
	public UpdateCallbacks splashScreen;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before launched is set to true below; in the other order the check could never
		// fail.
		restartIfNotStarted();

		AppFlags.initialized = false;
		splashScreen = new UpdateCallbacks(this);
		StartActivity.launched = true;
		gpsManager = new GpsManager(this);
		tutorial = new Tutorial(this, this);
		migrateDatabase();
		updateCounterService();
	}

	private void restartIfNotStarted() {
		// When StartActivity has not launched, this starts it with FLAG_ACTIVITY_CLEAR_TOP and
		// ends the process with System.exit(0), so nothing after this call in onCreate runs.
		if (!StartActivity.launched) {
			Intent switcher = new Intent(this, StartActivity.class);
			switcher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(switcher);
			System.exit(0);
		}
	}

	private void updateCounterService() {
		CounterService service = ServiceController.getService(this);
		// The timer starts at the current wall-clock time in milliseconds, and transactions are
		// allowed only if the network is enabled at this moment.
		service.startTimer(System.currentTimeMillis());
	    service.beginTransactions();
	    service.setAllowTransactions(isNetworkEnabled());
		service.reloadTransactions();
	    List<Transaction> activeTransactions = service.getTransactions();
	    Transaction currentTransaction = null;
	    // Picks the first transaction in list order, because the loop assigns only while
	    // currentTransaction is null. An empty list leaves null, which is still passed to
	    // selectTransaction.
	    for (Transaction t : activeTransactions) {
	    	if (currentTransaction == null) {
	    		currentTransaction = t;	    		
	    	} 
	    }
	   service.selectTransaction(currentTransaction);
	   // Runs after the reload and selection, so initParkingSession reads the service's
	   // transaction state as updated here.
	   initParkingSession();
	}

	private void migrateDatabase() {
		DatabaseMigrator migrator = new DatabaseMigrator(this, "parkingasUserDatabase.sqlite", Patches.getPatches());
		migrator.setListener(new DatabaseMigrator.MigrationListener() {
			
			@Override
			public void onPatchApplied(int patchNumber) {
				// Called once for each applied patch; only patch number 5 queues update 3.
				if (patchNumber == 5) {
					UpdateManager.queueUpdate(3);
				}
			}
		});
		// Passes 5, the same patch number the listener watches for.
		migrator.migrate(5);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();	
	}

	public Tutorial getTutorial(){
		return tutorial;
	}
	
	public void setZone(Zone setZone){
		zone = setZone;
	}
		
	/**
	 * The vehicle is chosen in order: the plate of the service's current transaction; if none, the
	 * plate of the last stored transaction; if that plate is not found, the single saved vehicle
	 * when exactly one exists. The zone and timing come only from the last stored transaction.
	 */
	public void initParkingSession() {
		parkingSession = new ParkingSession(this);
		parkingSession.setTimeSet(AppData.sms);
		Transaction transaction = ServiceController.getService(this).getCurrentTransaction();
		if (transaction != null) {
			parkingSession.setVehicle(ParkingData.getPlateByName(this, transaction.plateNumber));
		}
		// From here on, transaction holds the last stored transaction, not the service's current
		// one.
		transaction = ParkingData.getLastTransaction(this);
		if (transaction != null) {
			if (parkingSession.getVehicle() == null) {
				Vehicle plate = ParkingData.getPlateByName(this, transaction.plateNumber);
				if (plate != null) {
					parkingSession.setVehicle(plate);
				} else {
					ArrayList<Vehicle> numbers = ParkingData.getPlates(this);
					// Auto-select the default vehicle, if there's only one.
					if (numbers.size() == 1) {
						parkingSession.setVehicle(numbers.get(0));
					}
				}
			}			
			// The zone is restored only with automatic GPS off, and only if the zone still exists
			// and belongs to the last selected city. For example, a last zone from another city
			// leaves the session without a zone.
			if (!AppData.autoGps) {							
				Zone initialZone = ParkingData.getZoneById(this, transaction.zoneId);
				if (initialZone != null) {
					if (initialZone.cityId.equals(AppData.lastSelectedCityID)) {
						parkingSession.setZoneWithoutUpdate(initialZone);
						// Timing comes from the service's timer value and is applied after the
						// zone is set; the session is then marked as not auto-adjusted.
						TimePickerUtils.applyOrderTiming(ServiceController.getService(this).getTimerValue(), parkingSession);								
						parkingSession.setAutoAdjusted(false);
					}
				}
			}
		} else {
			// With no stored transaction, a single saved vehicle is set even if a vehicle was
			// already taken from the service's current transaction above. With zero or several
			// vehicles, the earlier choice stays.
			ArrayList<Vehicle> numbers = ParkingData.getPlates(this);
			// Auto-select the default vehicle, if there's only one.
			if (numbers.size() == 1) {
				parkingSession.setVehicle(numbers.get(0));
			}
		}		
	}
	
	public int getWindowId() {
		return windowId;
	}
	
	public void showWindow(final int window, final boolean openAfter, final boolean animated){
		// A request made during an animation is dropped, not queued, and windowId stays unchanged.
		if (isAnimating()) {
			return;
		}
			
		Logger.warning("debug", "Switching Window : " + window + " vs 230 vs current window " + windowId);
		if (window != windowId) {
			final boolean sideOpen = isSideOpen();
			final boolean animation;
			// Animation is used only when the side panel is open and the caller asked for it, so a
			// switch with the panel closed is never animated.
			if(sideOpen && animated){
				animation = true;
			} else {
				animation = false;
			}
		
			// These windows use the reduced anchor scale, all others the full one.
			if(window == 230 || window == 232 || window == 233 || 
					window == 235 || window == 228 || window == 234 || 
					window == 239 || window == 238 || window == 240 || 
					window == 241 || window == 242){
				// Example: switching from 224 to 228 sets the scale to 0.25 unless it already is;
				// switching back to 224 restores 1.0. An id missing from the switch still gets the
				// full scale.
				if(getAnchorSizer().getScale() != reducedScale){
					this.setAnchorScale(reducedScale, openAfter);
				}
			} else {
				if(getAnchorSizer().getScale() != fullScale){
					this.setAnchorScale(fullScale, openAfter);
				}
			}
			
			// Each case passes its window to the showWindow overload, whose argument order is
			// (view, animation, openAfter), unlike this method's (window, openAfter, animated).
			switch (window) {
			case 224:
				TimePickerSimpleWindow simpleTimeWindow = new TimePickerSimpleWindow(this, R.layout.window_time_simple, this, parkingSession);
				showWindow(simpleTimeWindow, animation, openAfter);
				break;
			case 226:
				ZoneSelectDialog selectDialog = new ZoneSelectDialog(this, R.layout.window_zone, parkingSession, this, gpsManager);
				showWindow(selectDialog, animation, openAfter);
				break;
			case 225:
				PlateWindow plateWindow = new PlateWindow(this, R.layout.window_number, this, parkingSession);
				showWindow(plateWindow, animation, openAfter);
				break;
			case 228:
				TimePickerWindow timeWindow = new TimePickerWindow(this, parkingSession, R.layout.window_time, this);
				showWindow(timeWindow, animation, openAfter);
				break;
			case 231:
				ReminderWindow smsWindow = new ReminderWindow(this, R.layout.window_sms, parkingSession, this);
				showWindow(smsWindow, animation, openAfter);
				break;
			case 235:
				CitiesView citiesWindow = new CitiesView(this, R.layout.cities_layout, this);
				showWindow(citiesWindow, animation, openAfter);
				break;
			case 232:
				InfoView infoWindow = new InfoView(this, R.layout.window_info, this);
				showWindow(infoWindow, animation, openAfter);
				break;
			case 230:
				// Created on first use and reused on later switches instead of being rebuilt.
				if(mapWindow == null){
					mapWindow = new MapWindow(this, R.layout.window_map, this);
				}
				// windowId still holds the previous window here, because it is updated only
				// after the switch.
				if (windowId == 226 && isSideOpen()) {
					mapWindow.setClosed(false);
				} else {
					mapWindow.setClosed(true);
				}
				showWindow(mapWindow, animation, openAfter);
				break;
			case 234:
				LicenceView licenceWindow = new LicenceView(this, R.layout.window_license, this);
				showWindow(licenceWindow, animation, openAfter);
				break;
			case 233:
				ZoneInfoDialog zoneInfo;
				// A streetTypeId equal to "1" selects the dialog_zone_information layout, and any
				// other value selects dialog_off_street_zone_info. Both receive the previous
				// window id.
				if(zone.streetTypeId.equals("1")){
					zoneInfo = new ZoneInfoDialog(this, R.layout.dialog_zone_information, this, windowId, zone, parkingSession, gpsManager);
				} else {
					zoneInfo = new ZoneInfoDialog(this, R.layout.dialog_off_street_zone_info, this, windowId, zone, parkingSession, gpsManager);
				} 
				showWindow(zoneInfo, animation, openAfter);
				break;
			case 238:
				ContactsView contactWindow = new ContactsView(this, R.layout.window_rules, this);
				showWindow(contactWindow, animation, openAfter);
				break;
			case 236:
				PaymentsScreen paymentsWindow = new PaymentsScreen(this, R.layout.window_payment, parkingSession, this);
				showWindow(paymentsWindow, animation, openAfter);
				break;
			case 239:
				// windowId here is still the previous window's id.
				SmartInfoWindow activityWindow = new SmartInfoWindow(this, R.layout.window_rules, windowId, this);
				showWindow(activityWindow, animation, openAfter);
				break;
			case 240:
				SmsInfoWindow smsInfoWindow = new SmsInfoWindow(this, R.layout.window_rules, this);
				showWindow(smsInfoWindow, animation, openAfter);
				break;
			case 241:
				ParkHistoryScreen paymentsHistoryList = new ParkHistoryScreen(this, R.layout.window_park_history, this);
				showWindow(paymentsHistoryList, animation, openAfter);
				break;
			case 242:
				ParkingHistoryInfo paymentsHistoryInfo = new ParkingHistoryInfo(this, R.layout.window_parking_history_info, this);
				showWindow(paymentsHistoryInfo, animation, openAfter);
				break;
			// An unknown id shows nothing but is still stored in windowId below, so a second call
			// with it takes the same-window branch.
			default:
				break;
			}
			windowId = window;
		} else {
			// Reselecting the shown window: before initialization with the side panel open, it
			// shows the main window. Otherwise it opens the side window only if openAfter is set,
			// and does nothing else.
			if (isSideOpen() && !AppFlags.initialized) {
				showMainWindow();
			} else if (openAfter) {
				showSideWindow();
			}
		}
	}
	
	/**
	 * Requests both openAfter and animation, though animation still needs the side panel to be
	 * open.
	 */
	public void openWindow(final int window){
		showWindow(window, true, true);
	}
	
	public boolean isLocationEnabled() {
		return NetworkUtils.isLocationEnabled(this);
	}
	
	public boolean isNetworkEnabled() {
		return NetworkUtils.isNetworkEnabled(this);
	}

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
            boolean result = false;
            // Only the ACTION_DOWN event of the back key is consumed and sent to onBackRequested;
            // returning true keeps the superclass's default back handling from running. Every
            // other key goes to the superclass.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackRequested();
                    result = true;
            } else {
                    result = super.onKeyDown(keyCode, event);
            }
            return result;
    }

    public abstract void onBackRequested();
}
