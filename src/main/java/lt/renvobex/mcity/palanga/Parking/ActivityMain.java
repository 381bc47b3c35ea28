/*
 * Runs the SMS parking screen as a slide activity. An SmsScreen is the main window, and one side
 * window at a time (cities, plates, rules, info and similar) slides over it. Each side window is
 * built by a MainListener callback that this activity itself receives. Most callbacks are empty;
 * the used ones switch side windows, track the chosen vehicle in a lazily built ParkingSession,
 * and react to city changes. Changes the calling screen must know about are returned as setResult
 * extras before finish. onResume starts GPS city detection, except on the resume right after
 * creation unless the intent marks a first launch.
 */
package lt.renvobex.mcity.palanga.Parking;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import syrelix.Parking.MainActivity;
import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.config.StaticData;
import lt.renvobex.mcity.palanga.dialogs.ConfirmDialog;
import lt.renvobex.mcity.palanga.dialogs.DialogHelper;
import lt.renvobex.mcity.palanga.location.GpsLocator;
import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.model.Vehicle;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.transaction.Transaction;
import lt.renvobex.mcity.palanga.mainscreen.CitiesView;
import lt.renvobex.mcity.palanga.mainscreen.ContactsView;
import lt.renvobex.mcity.palanga.mainscreen.InfoView;
import lt.renvobex.mcity.palanga.mainscreen.LicenceView;
import lt.renvobex.mcity.palanga.mainscreen.MainListener;
import lt.renvobex.mcity.palanga.mainscreen.ParkingRulesWindow;
import lt.renvobex.mcity.palanga.mainscreen.PlateWindow;
import lt.renvobex.mcity.palanga.mainscreen.SmartInfoWindow;
import lt.renvobex.mcity.palanga.mainscreen.SmsInfoWindow;
import lt.renvobex.mcity.palanga.mainscreen.SmsScreen;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.slider.SlideActivity;
import lt.renvobex.mcity.palanga.slider.SlideWindow;
import lt.renvobex.mcity.palanga.util.ParkingData;
import lt.renvobex.mcity.palanga.util.TaskUtils;

public class ActivityMain extends SlideActivity implements MainListener{
	/**
	 * The SmsScreen main window; plate changes are pushed into it with setPlate, which is why it
	 * is cast back to SmsScreen there.
	 */
	private SlideWindow mainWindow2; // Pagrindinis langas
	/**
	 * The side window shown or last shown; its type decides whether a request reuses it or builds
	 * a new one, and onBackPressed checks whether it is open.
	 */
	private SlideWindow currentWindow; // Aktyvus sonoliame meniu
	/**
	 * When true, finish plays the slide-out-right animation; exit paths clear it so the activity
	 * closes without it.
	 */
	private boolean slideOutOnFinish = true;
	/**
	 * Makes the next onResume skip city detection once; set in onCreate and cleared either by that
	 * resume or by a first-launch intent.
	 */
	private boolean skipNextResume = false;
	
	/**
	 * Created on first need by onPlatesRequested or onPlateSelected; holds the selected vehicle
	 * whose label goes back in result extras.
	 */
	private ParkingSession smsModule;
	
	@Override
	public void onCreate(Bundle savedInstanceState){		
		super.onCreate(savedInstanceState);
		
		// Static and saved app data are reset and reloaded only when the service is not running;
		// while it runs, the state already in memory is kept.
		if(!ServiceController.isServiceRunning(this.getApplicationContext())){
			StaticData.reset();
			AppData.loadAppData(this);
		}			
		
		mainWindow2 = new SmsScreen(this, R.layout.main, getSupportFragmentManager(), getPlateNumberExtra(), this);
		currentWindow = new CitiesView(this, R.layout.cities_layout, this);
		setWindows(mainWindow2, currentWindow, null);
		
		detachListeners(); 
		
		// The onResume that follows creation must not start city detection, unless
		// checkFirstLaunch below clears this flag.
		skipNextResume = true;
		
		checkFirstLaunch();
	}
	
	/****************
	 * Check if first launch flag is present on activity.
	 * */
	private void checkFirstLaunch(){
		Intent i = getIntent();
		if(i!=null &&i.hasExtra("isFirstLaunch") ){
			Log.i("debug","isFirstLaunch check: ");
			boolean isFirst = i.getBooleanExtra("isFirstLaunch", false);
			Log.i("debug","isFirstLaunch check: "+isFirst);
			// Only an explicit true clears the flag; a false or missing extra leaves the first
			// resume skipped.
			if(isFirst)
				skipNextResume = false; // open auto-city screen if needed
		}
	}
	
	/******
	 * Get plate number from the intent, or the saved active plate ("" if none) if there is none.
	 */
	private String getPlateNumberExtra(){
		// Returns the saved plate rather than null when there is no extra, so callers can pass the
		// result on directly without wiping the saved plate.
		if(getIntent().hasExtra("plate_number"))
			return getIntent().getStringExtra("plate_number");
		else
			return MyApplication.getInstance().prefs.getString("syrelix.parking.active_plates", "");
	}
		
	@Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent and getPlateNumberExtra keep reading the intent
        // that created the activity.
        super.onNewIntent(intent);
    }
	
	public void sendLogoutBroadcast(){
		// Sent by confirmExit just before finish when the user agrees to leave.
		Intent intent = new Intent();
		intent.setAction("com.mlietuva.parking.logout.user");
		sendBroadcast(intent);
	}
	
    /*********************************
     * SLIDE ACTIVITY FINISH HANDLER *
     ********************************/

	// Sets the activity result for the given command
	private void applyResultCommand(int mode){
		// Mode 1 asks the caller to finish, mode 2 reports a city change and mode 3 a plate
		// change; any other mode still sets RESULT_OK with an empty intent.
		Intent i = new Intent();
		
		if(mode == 1){ // Exit
			slideOutOnFinish = false;
			i.putExtra("finish", true);
	    }
		else if (mode == 2){ // City changed
			// The plate is added only if a vehicle is known, so a city change can be reported
			// before any plate was chosen.
			if(smsModule!=null && smsModule.getVehicle() !=null){
				
				i.putExtra("plate_number", smsModule.getVehicle().label);	
			}	
			Log.i("debug", "SENDING SIGNAL: CHANGE CITY");
			i.putExtra("change_city", true);	
			
			slideOutOnFinish=true;
		}
		else if(mode == 3){ // Plate changed
			i.putExtra("change_plate", true);
			// Needs smsModule holding a vehicle; onPlateSelected uses this mode only right after
			// setVehicle.
			i.putExtra("plate_number", smsModule.getVehicle().label);			
			slideOutOnFinish=true;
		}
		
		// The result code is RESULT_OK for every mode, so the caller tells the modes apart by the
		// extras.
		setResult(RESULT_OK, i);
	}
	
	private void confirmExit(){
		ConfirmDialog.showConfirm(
				this, 
				getResources().getString(R.string.message_exit), 
				new DialogHelper.BooleanListener() {
					@Override
					public void onResult(boolean agree) {
						// Declining leaves the activity open; agreeing skips the slide-out
						// animation, broadcasts the logout and finishes.
						if(agree){
							slideOutOnFinish = false;
							sendLogoutBroadcast();
							finish();
						}
					}
				});
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open side window; only from the main window does it ask to exit.
		if(currentWindow.isOpen()){
			showMainWindow();
		}
		else{
			confirmExit();
		}
	}
	
	/*****************************
	 * MAIN LISTENER OVERRIDES	*
	 ****************************/
	
	@Override
	public void onSpinnerChanged(boolean showSpinner) {
		
	}
	/**
	 * The empty callbacks here and further down are MainListener methods this screen does not act
	 * on.
	 */
	@Override
	public void onHistoryRequested() {
		
	}
	
	@Override
	public void onUserGuideRequested() {
		// If the requested window type is already current, the existing window is reattached and
		// shown again instead of building a new one. The other side-window requests below follow
		// the same pattern.
		if(currentWindow instanceof SmartInfoWindow) {
			reattachMain();
			showSideWindow();
			return;
		}
		
		currentWindow = new SmartInfoWindow(this, R.layout.window_rules, 232, this);
		showWindow(currentWindow, false, true);
	}
	@Override
	public void onSmsInfoRequested() {
		if(currentWindow instanceof SmsInfoWindow) {
			reattachMain();
			showSideWindow();
			return;
		}
		
		currentWindow = new SmsInfoWindow(this, R.layout.window_rules, this);
		showWindow(currentWindow, false, true);
	}
	
	@Override
	public void onRulesRequested() {
		if(currentWindow instanceof ParkingRulesWindow) {
			reattachMain();
			showSideWindow();
			return;
		}
		
		currentWindow = new ParkingRulesWindow(this, R.layout.window_rules, this);
		showWindow(currentWindow, false, true);
	}
	
	@Override
	public void onLicenceRequested() {
		if(currentWindow instanceof LicenceView) {
			reattachMain();
			showSideWindow();
			return;
		}
		
		currentWindow = new LicenceView(this, R.layout.window_license, this);
		showWindow(currentWindow, false, true);
	}
	@Override
	public void onWindow238() {
		if(currentWindow instanceof ContactsView) {
			reattachMain();
			showSideWindow();
			return;
		}
		
		currentWindow = new ContactsView(this, R.layout.window_rules, this);
		showWindow(currentWindow, false, true);
	}
	@Override
	public void onInfoRequested() {
		if(currentWindow instanceof InfoView) {
			reattachMain();
			showSideWindow();
			return;
		}
		
		currentWindow = new InfoView(this, R.layout.window_info, this);
		// Unlike the rule-style windows, info and cities windows are shown with true as second
		// argument and then slid in at once with showSideWindow.
		showWindow(currentWindow, true, true);
		showSideWindow();
	}
	
	@Override
	public void onCitiesRequested() {
		if(currentWindow instanceof CitiesView) {
			reattachMain();
			showSideWindow();
			return;
		}
		
		currentWindow = new CitiesView(this, R.layout.cities_layout, this);
		showWindow(currentWindow, true, true);
		showSideWindow();
	}
	

	
	@Override
	public void onPlatesRequested() {
		// Plates
		
		if(smsModule==null){
			smsModule = new ParkingSession(this);	
			smsModule.setVehicle(ParkingData.getPlateByName(this, getPlateNumberExtra()));
		}
		
		// A new PlateWindow is built on every request, with no reuse check, and each one gets the
		// same smsModule.
		currentWindow = new PlateWindow(this, R.layout.window_number, this, smsModule);
		showWindow(currentWindow, true, true);		
		showSideWindow();
	}
	
	
	@Override
	public void onPlateSelected(Vehicle plate) {
		// Plates changed
		Log.i("debug", "Window plates swiched");
		if(smsModule==null){
			smsModule = new ParkingSession(this);			
		}
		
		smsModule.setVehicle(plate);
		
		// An active plate goes back to the caller as a plate change (mode 3) and the activity
		// closes. Any other plate becomes the main screen's plate and the saved last selection.
		if(plate.active == Vehicle.ACTIVE){
			applyResultCommand(3);
			finish();
		}
		else{
			((SmsScreen)mainWindow2).setPlate(plate.label);
			
			// Save as last selected plate
			if(plate!=null){
				AppData.lastSelectedPlate = plate.label;
				AppData.saveAppData(this);
			}		

			showMainWindow();
		}
	}
	
	@Override
	public void onPlateDeleted(Vehicle plate) {
		// Plate deleted
		
		Log.i("debug", "Plate deleted: "+plate.label);
		
		if(smsModule!=null && smsModule.getVehicle()!=null){
			// Check if still using deleted plate
			if(smsModule.getVehicle().label.equals(plate.label)){
				Log.i("debug", "Updating sms module");
				smsModule.setVehicle(null);
				
				((SmsScreen)mainWindow2).setPlate("");
			}
		}
	}
	
	@Override
	public void onCloseSideWindowRequested() {
		// Request close side window
		Log.i("debug", "Request close side window");
		showMainWindow();
	}
	
	@Override
	public void onBalanceRequested() {
		
	}
	@Override
	public void onLogoutRequested() {
		
	}
	@Override
	public void onSettingsRequested() {
		
	}
	@Override
	public void onMapRequested() {
		
	}
	@Override
	public void onHelpRequested() {
		onInfoRequested();
	}
	
	@Override
	public void onCityChanged() {
		// Handles callback from city view
		
		Log.i("debug", "City changed");
		Log.i("debug", "ActivityMain City name: " + AppData.lastSelectedCity);

		// For a primary city the activity closes: a running MainActivity gets the change_city
		// result, otherwise MainActivity is started anew. A non-primary city keeps this screen and
		// returns to the main window with the side window reattached.
		if(!ParkingData.isNotPrimaryCity(this)){
			// Finish with changed city signal
			if (TaskUtils.isActivityRunning(MainActivity.class, this.getBaseContext())) {
				applyResultCommand(2);
			} else
	        	startActivity(new Intent(ActivityMain.this, MainActivity.class));

			finish();
			return;
		}
		
		reattachSide();	
		showMainWindow();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Check settings for city update (may be changed in settings)
		if(skipNextResume == false){
			
			AppData.manualCity = false;

			AppData.saveAppData(this); // Save manual city change
			
			startCityDetection();

		}
		else{
			skipNextResume = false;
		}
	}
	
	/**
	 * Starts city detection by location if it is enabled
	 */
	private void startCityDetection(){
        // Detection runs only after the tutorial was shown and with automatic city on; the
        // GpsLocator is given this activity twice and is not kept in a field.
        if(AppData.tutorialShown && AppData.autoCity){
    		new GpsLocator(this, this);    		
        }
	}
	
	@Override
	public void onWindowRequested(int index) {
		
	}
	@Override
	public void onTransactionUpdated(Transaction transaction) {
		
	}
	@Override
	public void onPaymentStatusChanged(int index) {
		
	}
	
	@Override
	public void onParkingStopRequested() {
	}
	
	@Override
	public void onLoginRequested() {
	}
	
	@Override
	public void onParkingExtendRequested() {
	}

	@Override
	public void onBankSelected(String bankId, String paymentTypeId) {
	}

	@Override
	public void onStepChanged(int step) {
	}

	@Override
	public void onPaymentRequested() {
	}

	@Override
	public void onRegistrationRequested() {
	}

	@Override
	public void onTutorialRequested() {
	}

	@Override
	public void onShareRequested() {
	}

	@Override
	public void onParkingStartRequested() {
	}

	@Override
	public void onZoneClicked(Zone zone) {
		
	}

	@Override
	public void onZoneSelected(Zone zone, boolean startParking) {
		
	}

	@Override
	public void onTransactionStarted(Transaction transaction) {
		
	}

	@Override
	public void onTransactionStopped(Transaction transaction) {
		
	}
	
	 @Override
    public void finish() {
        // overridePendingTransition has to follow super.finish directly to replace the default
        // exit animation.
        super.finish();
        // The slide-out animation is skipped whenever slideOutOnFinish was cleared, as on exit.
        if (slideOutOnFinish)
        	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
}
