/*
 * Drives the main parking screen. It swaps between an active-parking window and an inactive one,
 * depending on whether the counter service holds a current transaction, and both windows share one
 * parkingSession holding the vehicle and zone. Resumes, network returns and sync requests start an
 * UpdateTask with action 21. When that task completes, onActionComplete reloads the transactions,
 * picks the current one and rebuilds the windows and menu. Transaction callbacks for created,
 * changed, expired and deleted parkings switch windows and show finish dialogs, while GPS fixes
 * attach coordinates to newly created parkings. Receivers, the tutorial and the SMS module
 * activity all act on the same static AppData flags, which are saved after each change.
 */
package syrelix.Parking;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import lt.renvobex.mcity.palanga.Parking.ActivityMain;
import lt.renvobex.mcity.palanga.TimePicker.TimePickerUtils;
import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.config.StaticData;
import lt.renvobex.mcity.palanga.dialogs.DialogHelper;
import lt.renvobex.mcity.palanga.dialogs.ConfirmDialog;
import lt.renvobex.mcity.palanga.dialogs.FinishDialog;
import lt.renvobex.mcity.palanga.dialogs.GpsDialog;
import lt.renvobex.mcity.palanga.gcm.GcmServerRegistration;
import lt.renvobex.mcity.palanga.location2.GpsManager;
import lt.renvobex.mcity.palanga.location2.LocationZoneListener;
import lt.renvobex.mcity.palanga.location.GpsLocator;
import lt.renvobex.mcity.palanga.mainscreen.MainScreenView;
import lt.renvobex.mcity.palanga.mainscreen.MainWindowInactive;
import lt.renvobex.mcity.palanga.mainscreen.PlateWindow;
import lt.renvobex.mcity.palanga.model.GeoPoint;
import lt.renvobex.mcity.palanga.model.Vehicle;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.transaction.Transaction;
import lt.renvobex.mcity.palanga.transaction.TransactionCallback;
import lt.renvobex.mcity.palanga.transaction.TransactionEventListener;
import lt.renvobex.mcity.palanga.service.CounterService;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.api.SessionHelper;
import lt.renvobex.mcity.palanga.api.TaskListener;
import lt.renvobex.mcity.palanga.api.UpdateTask;
import lt.renvobex.mcity.palanga.update.UpdateListener;
import lt.renvobex.mcity.palanga.update.UpdateManager;
import lt.renvobex.mcity.palanga.util.DeviceUtils;
import lt.renvobex.mcity.palanga.util.Logger;
import lt.renvobex.mcity.palanga.util.NetworkUtils;
import lt.renvobex.mcity.palanga.util.ParkingData;
import lt.renvobex.mcity.palanga.util.TaskUtils;
import lt.renvobex.mcity.palanga.util.UiUtils;
import lt.renvobex.mcity.palanga.views.ResizableTextView;
import lt.renvobex.mcity.palanga.slider.SlideWindow;

/**
 * Implements the transaction, callback, zone, update and task listener interfaces, so the counter
 * service, update tasks, the GPS manager and the child windows all report back into this one
 * activity.
 */
public class MainActivity extends AppFlags implements TransactionEventListener, TransactionCallback, LocationZoneListener, UpdateListener, TaskListener {

    /**
     * Static so other components can check whether this screen exists. It is set true in onCreate
     * and cleared only in onPause when the activity is finishing.
     */
    public static boolean isRunning = false;

    /**
     * Holds the last non-zero highlight code passed to updateMenu. onMenuRefresh replays it, so
     * any later refresh restores the same highlighted button.
     */
    private int menuType;
    /**
     * Created only by onSyncRequested and null before the first sync, so every use first checks it
     * for null.
     */
    private ProgressDialog loadingDialog;
    /**
     * Either a MainScreenView for an active parking or a MainWindowInactive, replaced by
     * switchWindow. Callbacks test its type before casting it.
     */
    private SlideWindow currentWindow;
    /**
     * hasActiveTransaction mirrors the last argument given to switchWindow. paused is true between
     * onPause and onResume, and while it is true onActionComplete drops results.
     */
    private boolean hasActiveTransaction, paused;
    /**
     * returningFromActivity makes the next onResume skip its refresh once. firstLaunch is cleared
     * by the deferred check, by onMessage or by the first action-21 completion, and until then it
     * widens which transactions action 21 loads.
     */
    private boolean returningFromActivity = false, firstLaunch = true;
    /**
     * Last known connectivity state. reloadAfterNetworkChange compares against it to detect a
     * change from offline to online, and onZoneSelected reads it to mark offline choices.
     */
    public static boolean online;
    public static boolean skipOfflineWarning = false;

    /**
     * Any message sent here shows the loading dialog. onSyncRequested posts one with a one second
     * delay, and action 21 or hideLoading removes it, so a sync that finishes within that second
     * never shows the dialog.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Registered in onCreate for CONNECTIVITY_ACTION and removed on logout, on finishing and on an
     * SMS-module exit. It chooses between a reload and offline handling from whether there is an
     * active network.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

            if (activeNetInfo != null) { // Has network
                // Reloads when coming back from offline, or on any network event while in the
                // foreground. A paused screen that was already online ignores the event. With
                // false passed, the reload still only runs an update when online was false.
                if (!online || !paused) {
                    reloadAfterNetworkChange(false);
                }
            } else { // No network
                // Reacts only to the first loss. Further broadcasts while already offline do
                // nothing.
                if (online) {
                    handleNetworkLoss();
                }
            }
        }
    };

    /**
     * Closes the screen on the logout broadcast. The connectivity receiver is removed first, and
     * the second removal in onPause is absorbed by unregisterConnectivityReceiver.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterConnectivityReceiver();
            finish();
        }
    };

    /**
     * Routes the result of an SMS parking request to whichever main window is showing. The
     * "success" extra selects between the success path and onSmsError, which gets the message and
     * the force_update flag, default false.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ParkingData.logIntentExtras(intent);
            // On the inactive window a success passes the "time" extra, default 0, to
            // onTimeChanged.
            if (currentWindow instanceof MainWindowInactive) {
                if (intent.getBooleanExtra("success", false)) {
                    ((MainWindowInactive) currentWindow).onTimeChanged(intent.getLongExtra("time", 0L));
                } else {
                    ((MainWindowInactive) currentWindow).onSmsError(intent.getStringExtra("message"), intent.getBooleanExtra("force_update", false));
                }
            } else if (currentWindow instanceof MainScreenView) {
                // On the active window a successful SMS result leads to onCancelled.
                if (intent.getBooleanExtra("success", false)) {
                    ((MainScreenView) currentWindow).onCancelled();
                } else {
                    ((MainScreenView) currentWindow).onSmsError(intent.getStringExtra("message"), intent.getBooleanExtra("force_update", false));
                }
            }
        }
    };

    /**
     * Set by onSyncRequested. On the next action-21 completion it stops a single active
     * transaction from re-showing window 225, and, when nothing is parked, it highlights the car
     * menu (code 1).
     */
    private boolean pendingReload = false;
    /**
     * Vehicle label saved before the payment page opens. Action 21 treats a non-empty value as an
     * order to look up that plate's transaction and then resets it to empty.
     */
    private String finishedTransactionId = "";

    /**
     * Ids of parkings created while a location provider existed, waiting for the next located zone
     * to receive coordinates. The list is emptied on a fix or when location is unavailable.
     */
    private List<String> pendingTransactionIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both receivers stay registered for the whole life of the activity and are removed in
        // onDestroy. The connectivity receiver is handled separately.
        registerReceiver(logoutReceiver, new IntentFilter("com.mlietuva.parking.logout.user"));
        registerReceiver(smsReceiver, new IntentFilter("com.mlietuva.parking.sms.receive"));

        // Records the starting connectivity so the first network broadcast can tell whether the
        // state changed.
        online = isNetworkEnabled();
        isRunning = true;
        // When the tutorial finishes, any parking it created is expired through the normal expiry
        // path, plate statuses resync, and the tutorial flags are cleared and saved. If there is
        // no stored session for the last city, a finishable warning follows.
        tutorial.setCompletionListener(new Tutorial.CompletionListener() {

            @Override
            public void onComplete() {
                // The current transaction here is the tutorial's own one, so onTransactionExpired
                // routes it to the tutorial's last step instead of showing the expiry dialog.
                Transaction testTransaction = ServiceController.getService(MainActivity.this).getCurrentTransaction();

                if (testTransaction != null) {
                    onTransactionExpired(testTransaction);
                }

                ParkingData.syncPlateStatuses(MainActivity.this);
                tutorialMode = skipChecks = false;
                AppData.tutorialShown = true;
                AppData.saveAppData(MainActivity.this);

                if (!SessionHelper.hasSession(MainActivity.this, AppData.lastSelectedCity)) {
                    FinishDialog.showFinishable(MainActivity.this, getResources().getString(R.string.warning_no_authentication), false);
                }
            }
        });

        // The window must be chosen before anything reads currentWindow, because findView and
        // setWindows below depend on it.
        hasActiveTransaction = ServiceController.getService(this).getCurrentTransaction() != null;
        switchWindow(hasActiveTransaction);

        // The plate list window receives the same parkingSession, so a plate picked there is seen
        // by the main window too.
        SlideWindow plateNumbersWindow = new PlateWindow(this, R.layout.window_number, this, parkingSession);
        View caractiveButton = currentWindow.findView(R.id.m_menu_auto);
        // Sizes the car menu button to half the display width before the windows are laid out.
        caractiveButton.setMinimumWidth(UiUtils.getHalfDisplayWidth(this));
        setWindows(currentWindow, plateNumbersWindow, caractiveButton);
        ServiceController.getService(this).setTransactionListener(this);
        updateMenu(0);
        // With more than one stored transaction and no network, the side window opens at once.
        // Otherwise the default zone is chosen (after the tutorial), the most recent plate is
        // preselected when nothing is parked, and window 225 is shown.
        if (ServiceController.getService(this).getTransactionCount() > 1 && !isNetworkEnabled()) {
            showSideWindow();
        } else {
            if (AppData.tutorialShown) {
                selectDefaultZone();
            }

            if (ServiceController.getService(this).getTransactionCount() == 0) {
                // The last selected plate wins if it is still in the recency list. Otherwise the
                // first plate in that list is used, and an empty list selects nothing.
                ArrayList<Vehicle> inActivePlates = ParkingData.getPlatesByRecency(this);

                if (!inActivePlates.isEmpty()) {
                    Vehicle lastUsedPlate = ParkingData.findPlateByNumber(AppData.lastSelectedPlate, inActivePlates);

                    if (lastUsedPlate != null) {
                        onPlateSelected(lastUsedPlate);
                    } else {
                        onPlateSelected(inActivePlates.get(0));
                    }
                }
            }
            showWindow(225, false, false);
        }
        // Starts with the car button as the stored highlight for the next onMenuRefresh.
        menuType = 1;
        if (!splashScreen.isShowing()) {
            splashScreen.show(firstLaunch);
        }

        updateCityLabel();
        registerConnectivityReceiver();
        // Smart mode is only switched on outside the tutorial, so tutorial parkings are not
        // affected by it.
        if (!tutorial.isRunning()) activateSmartModeIfAvailable();

        // Without a network at startup, an existing parking is checked for how long it has run
        // offline.
        if (!NetworkUtils.isNetworkAvailable(this))
            warnIfParkingOffline();

        onStartupComplete();
    }

    private void onStartupComplete() {
    }

    /**
     * Re-attaches both the main and the side window so they redraw from parkingSession. It is used
     * after any change to the shown transaction, zone or city.
     */
    private void refreshWindows() {
        reattachMain();
        reattachSide();
    }

    /* Sets 'smart' mode if a 'smart' transaction exists or locates a city zone */
    private void activateSmartModeIfAvailable() {
        // Checks run in priority order and any one is enough: an existing smart transaction, a
        // network together with one of the two supported cities, or GPS. This method only ever
        // switches smart mode on, never off.
        boolean isSmartMode;

        if (ParkingData.hasSmartTransaction(this)) {
            isSmartMode = true;
        } else if (NetworkUtils.isNetworkAvailable(this) && ParkingData.isVilniusOrPalanga(this, AppData.lastSelectedCity)) {
            isSmartMode = true;
        } else if (NetworkUtils.isGpsAvailable(this)) {
            isSmartMode = true;
        } else {
            isSmartMode = false;
        }

        if (isSmartMode) {
            AppData.isSmart = true;
            AppData.saveAppData(MainActivity.this);
        }
    }

    /**
     * Like activateSmartModeIfAvailable, but it returns whether smart mode was switched on and
     * refuses while the inactive window reports a started parking. The network and GPS checks are
     * tried only on first launch; later only a smart transaction counts.
     */
    private boolean tryActivateSmartMode() {
        boolean result;

        if (currentWindow instanceof MainWindowInactive && ((MainWindowInactive) currentWindow).isParkingStarted()) {
            result = false;
        } else {
            if (firstLaunch) {
                if (NetworkUtils.isNetworkAvailable(this) && ParkingData.isVilniusOrPalanga(this, AppData.lastSelectedCity)) {
                    AppData.isSmart = true;
                    AppData.saveAppData(MainActivity.this);
                    return true;
                }
                if (NetworkUtils.isGpsAvailable(this)) {
                    AppData.isSmart = true;
                    AppData.saveAppData(MainActivity.this);
                    return true;
                }
            }
            if (ParkingData.hasSmartTransaction(this)) {
                AppData.isSmart = true;
                AppData.saveAppData(MainActivity.this);
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Hides the splash with its listener removed, so no deferred post-update work runs on
     * dismissal.
     */
    private void clearUpdateCallback() {
        if (splashScreen.isShowing()) {
            splashScreen.setListener(null);
            splashScreen.hide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers as the foreground activity. manualCity is reset and saved on every resume.
        MyApplication.setForegroundActivity(this);
        AppData.manualCity = false;
        AppData.saveAppData(this);
        paused = false;
        // Coming back from the SMS module skips the whole refresh once, because the result handler
        // for request 1135 already rebuilt the windows.
        if (returningFromActivity) {
            returningFromActivity = false;
        } else {
            tryActivateSmartMode();
            checkForUpdates(false);

            // When online in smart mode in a main city, a full reload runs behind the splash, and
            // its action-21 completion rebuilds the screen. Otherwise local data is used: offline
            // handling, auto zone finding, the tutorial if never shown, the deferred SMS check,
            // and the splash closed.
            if (isNetworkEnabled() && AppData.isSmart && ParkingData.isMainCity(this)) {
                if (!splashScreen.isShowing()) {
                    splashScreen.show(firstLaunch);
                }

                reloadAfterNetworkChange(true);
            } else {
                if (!isNetworkEnabled()) {
                    handleNetworkLoss();
                }

                startAutoZoneFinding();

                if (!AppData.tutorialShown && !tutorialMode) {
                    resetParkingState();
                }

                scheduleDeferredCheck();
                clearUpdateCallback();
            }
        }
    }

    /**
     * Advances the current parking's time to the service timer without updating from the network,
     * then warns by dialog: one message when needsUpdate is false, and another when
     * needsSmartRefresh is true.
     */
    private void warnIfParkingOffline() {
        Transaction currentTr = ServiceController.getService(this).getCurrentTransaction();
        if (currentTr != null) {
            currentTr.updateTime(ServiceController.getService(this).getTimerValue(), false);

            if (!currentTr.needsUpdate(this)) {
                FinishDialog.showFinishableTitled(this, getString(R.string.message_parking_offline_for_too_long), getString(R.string.d_title_info), false);
            } else if (currentTr.needsSmartRefresh()) {
                FinishDialog.showFinishableTitled(this, getString(R.string.message_parking_offline_data_not_certain), getString(R.string.d_title_info), false);
            }
        }
    }

    /**
     * The check is posted with a 20 ms delay, so it runs after the current lifecycle call returns.
     * firstLaunch is cleared only after the check, so a launched SMS module still receives
     * isFirstLaunch as true.
     */
    private void scheduleDeferredCheck() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                launchSmsModuleIfNeeded();
                firstLaunch = false;
            }
        }, 20L);
    }

    /**
     * Runs only when automatic GPS zoning is on and nothing is parked. If no location provider
     * exists, auto GPS is turned off and saved, the manager is stopped, menus and windows are
     * refreshed, and a dialog offers the system location settings.
     */
    private void startAutoZoneFinding() {
        if (AppData.autoGps && !hasActiveTransaction) {
            gpsManager.setRestart(true);
            gpsManager.start(new GpsManager.NoProviderListener() {

                @Override
                public void onNoProvider() {
                    AppData.autoGps = false;
                    AppData.saveAppData(MainActivity.this);
                    gpsManager.setRestart(false);
                    gpsManager.stopUpdates(true);
                    onMenuRefresh();
                    refreshWindows();
                    setSideWindow(currentWindow);
                    Logger.error("MainActivity", "No location provider to start auto zone finding!");
                    GpsDialog.showGpsSettings(MainActivity.this, getResources().getString(R.string.warning_no_location_providers), new DialogHelper.BooleanListener() {

                        @Override
                        public void onResult(boolean agree) {
                            if (agree) {
                                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Paired with unregisterConnectivityReceiver, which tolerates being called when this
     * registration never happened.
     */
    private void registerConnectivityReceiver() {
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        Logger.warning("MainActivity", "Registering CONNECTIVITY_CHANGE reciever...");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Rebuilds the bottom menu from scratch on each call. It resets every icon, sets back or info
     * visibility, disables zone and time where needed, then highlights the button for "what".
     * Codes 1, 2, 3, 4 and 6 highlight car, zone, time, sms and payment; 0 and 5 highlight none.
     * Nothing happens while a window animation runs.
     */
    private void updateMenu(int what) {
        if (!isAnimating()) {
            CounterService service = ServiceController.getService(this);
            ImageView back = (ImageView) currentWindow.findView(R.id.m_back),
                    car = (ImageView) currentWindow.findView(R.id.m_menu_auto),
                    zone = (ImageView) currentWindow.findView(R.id.m_menu_zone),
                    time = (ImageView) currentWindow.findView(R.id.m_menu_time),
                    sms = (ImageView) currentWindow.findView(R.id.m_menu_sms),
                    smsCheck = (ImageView) currentWindow.findView(R.id.sms_check_view),
                    info = (ImageView) currentWindow.findView(R.id.m_info);

            car.setImageResource(R.drawable.menu_car_button_selector);
            zone.setImageResource(R.drawable.menu_zone_button_selector);
            time.setImageResource(R.drawable.menu_time_button_selector);
            sms.setImageResource(R.drawable.menu_sms_button_selector);

            Transaction currentTransaction = service.getCurrentTransaction();

            smsCheck.setVisibility(View.INVISIBLE);

            // Back replaces info only when the side window is open and the code is neither 0 nor
            // 5. For example, updateMenu(3) with the side open shows back, while updateMenu(5)
            // shows info.
            if (isSideOpen() && what != 5 && what != 0) {
                back.setVisibility(View.VISIBLE);
                info.setVisibility(View.INVISIBLE);
            } else {
                back.setVisibility(View.INVISIBLE);
                info.setVisibility(View.VISIBLE);
            }

            // During an active parking the zone is fixed, so the zone icon is disabled and the
            // session zone is forced to the transaction's zone.
            if (hasActiveTransaction) {
                zone.setImageResource(R.drawable.main_zone_icon_disabled);
                if (currentTransaction != null) {
                    parkingSession.setZone(ParkingData.getZoneById(this, currentTransaction.zoneId));
                }
            }

            // && binds tighter than ||, so time is disabled when nothing is parked and no zone is
            // chosen, or, only on tablets, when smart mode is off or the current transaction is of
            // type "sms". On a phone with a zone chosen, time stays clickable.
            if ((!hasActiveTransaction && parkingSession.getZone() == null) || (!AppData.isSmart || (currentTransaction != null && currentTransaction.transactionType.equals("sms"))) && DeviceUtils.isTablet(this)) {
                time.setClickable(false);
                currentWindow.findView(R.id.m_time).setClickable(false);
                time.setImageResource(R.drawable.meniu_time_icon_disabled);
            } else {
                time.setClickable(true);
                currentWindow.findView(R.id.m_time).setClickable(true);
                time.setImageResource(R.drawable.menu_time_button_selector);
            }

            // This runs after the time icon is set above, so an off-street zone always gets the
            // off-street time icon, even when the time button was just disabled. The sms button is
            // hidden for that zone type.
            if (parkingSession.getZone() != null) {
                Logger.warning("debug", "Menu, zone type: " + parkingSession.getZone().streetTypeId);
                // Street type "2" is an off-street zone
                if (parkingSession.getZone().streetTypeId.equals("2")) {
                    time.setImageResource(R.drawable.time_menu_off_street_selector);
                    sms.setVisibility(View.INVISIBLE);
                } else {
                    sms.setVisibility(View.VISIBLE);
                }
            } else {
                Logger.verbose("debug", "Zone is null");
            }

            // Remove present highlights
            car.setBackgroundResource(0);
            zone.setBackgroundResource(0);
            time.setBackgroundResource(0);
            sms.setBackgroundResource(0);

            // Set highlights for active menu buttons
            if (what != 0) {
                // Code 0 leaves menuType unchanged. For example, updateMenu(3) followed by
                // updateMenu(0) keeps 3 for the next onMenuRefresh.
                menuType = what;
            }

            Logger.warning("debug", "Menu type: " + what);
            // Each highlight swaps the matching icon for its pressed image after the reset above.
            // Code 0 also forces back hidden and info visible, whatever the side state.
            switch (what) {
                case 0:
                    back.setVisibility(View.INVISIBLE);
                    info.setVisibility(View.VISIBLE);
                    if (AppData.isSmart) {
                        sms.setImageResource(R.drawable.menu_sms_button_selector);
                    }
                    break;
                case 1:
                    car.setImageResource(R.drawable.meniu_car_pressed_icon);
                    break;
                case 2:
                    zone.setImageResource(R.drawable.meniu_zone_pressed_icon);
                    break;
                case 3:
                    time.setImageResource(R.drawable.meniu_time_pressed_icon);
                    break;
                case 4:
                    sms.setImageResource(R.drawable.meniu_notification_pressed_icon);
                    break;
                case 6:
                    time.setImageResource(R.drawable.payment_icon_selected);
                    break;
                default:
                    break;
            }

            // Runs after every menu update that is not skipped, so an active off-street parking
            // refreshes its order state a second after each menu change.
            scheduleWindowRefresh(hasActiveTransaction);
        }
    }

    private void scheduleWindowRefresh(boolean isActive) {
        // Refreshes an active off-street order screen a second after the menu update
        if (isActive && parkingSession.getZone() != null && parkingSession.getZone().streetTypeId.equals("2")) {
            // Each call posts a new delayed refresh, so several quick menu updates queue several
            // refreshes. By the time a refresh runs, currentWindow may already be inactive, so it
            // is type-checked.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (currentWindow instanceof MainScreenView) {
                        ((MainScreenView) currentWindow).refreshOrderState();
                    }
                }
            }, 1000L);
        }
    }

    /**
     * Builds a fresh window of the needed kind into currentWindow and records the state in
     * hasActiveTransaction. Callers must then call setSideWindow or refreshWindows to show it. The
     * active branch reads the service's current transaction zone and stops GPS; the inactive
     * branch restarts GPS when auto GPS is on.
     */
    private void switchWindow(boolean active) {
        hasActiveTransaction = active;
        if (active) {
            CounterService service = ServiceController.getService(this);
            Zone transactionZone = ParkingData.getZoneById(this, service.getCurrentTransaction().zoneId);
            parkingSession.setZone(transactionZone);
            gpsManager.stop();
            // Both anonymous windows send back presses to updateMenu(0) and refresh presses to
            // onMenuRefresh before their own handling, so the menu updates first.
            currentWindow = new MainScreenView(this, R.layout.window_main_active, this, parkingSession) {

                @Override
                public void onBackClicked() {
                    updateMenu(0);
                    super.onBackClicked();
                }

                @Override
                public void onRefreshClicked() {
                    onMenuRefresh();
                    super.onRefreshClicked();
                }
            };
        } else {
            if (AppData.autoGps) {
                gpsManager.setRestart(true);
                gpsManager.start(null);
            }
            currentWindow = new MainWindowInactive(this, R.layout.window_main_passive, parkingSession, this, gpsManager) {

                @Override
                public void onBackClicked() {
                    updateMenu(0);
                    super.onBackClicked();
                }

                @Override
                public void onRefreshClicked() {
                    onMenuRefresh();
                    super.onRefreshClicked();
                }
            };
        }
    }

    /**
     * When no registration id is stored yet, this registers with GCM. An existing id is sent to
     * the app server again instead. Any exception, including from devices without GCM support, is
     * logged and ignored.
     */
    private void registerGcm() {
        try {
            GCMRegistrar.checkDevice(getApplicationContext());
            GCMRegistrar.checkManifest(getApplicationContext());
            final String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
            if (regId.equals("")) {
                Logger.warning("MainActivity", "Registering for GCM");
                GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
            } else {
                Logger.warning("MainActivity", "GCM is allready registered");
                new GcmServerRegistration(this).registerOnServer(regId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("MainActivity", "This device does not support GCM.");
        }
    }

    /**
     * Handles finished UpdateTasks unless the activity is finishing or paused, in which case the
     * result is dropped. Action 21 is the full sync started by reloads, startup checks and sync
     * requests; action 88 follows a payment confirmation.
     */
    @Override
    public void onActionComplete(int action) {
        if (!isFinishing() && !paused) {
            switch (action) {
                case 21:
                    // Cancels the delayed loading-dialog message posted by onSyncRequested.
                    uiHandler.removeCallbacksAndMessages(null);
                    registerGcm();
                    CounterService service = ServiceController.getService(this);
                    service.reloadTransactions();
                    ParkingData.syncPlateStatuses(this);
                    boolean isOffStreetPay = false;

                    // Copies the fresh active flag from the synced plate list into the session
                    // vehicle, matching on label. A plate missing from the list keeps its old
                    // flag.
                    if (!hasActiveTransaction && parkingSession.getVehicle() != null) {
                        ArrayList<Vehicle> numbers = ParkingData.getPlates(this);
                        for (int i = 0; i < numbers.size(); ++i) {
                            if (parkingSession.getVehicle().label.equals(numbers.get(i).label)) {
                                parkingSession.getVehicle().active = numbers.get(i).active;
                                break;
                            }
                        }
                    }

                    // Marks the session as auto-adjusted when hasPaidTimeBetween holds for the
                    // service timer and the session time, which is converted from seconds to
                    // milliseconds by multiplying by 1000.
                    if (TimePickerUtils.hasPaidTimeBetween(service.getTimerValue(), parkingSession.getCurrentTimeSeconds() * 1000L, parkingSession.getZone())) {
                        parkingSession.setAutoAdjusted(true);
                    }
                    List<Transaction> activeTransactions = new ArrayList<>();

                    // On first launch every transaction is considered, and this consumes the flag.
                    // Later syncs consider only those for the last selected city.
                    if (firstLaunch) {
                        activeTransactions = ServiceController.getService(this).getTransactions();
                        firstLaunch = false;
                    } else {
                        activeTransactions = ServiceController.getService(this).getTransactionsForCity(AppData.lastSelectedCityID, this);
                    }

                    Logger.warning("MainActivity", "Transaction count: " + activeTransactions.size());
                    Transaction currentTransaction = null;

                    // The last transaction in the list whose status is not 3, 5, 7 or 8 becomes
                    // current. For statuses [1, 3, 2] the one with status 2 is chosen, and with
                    // none left currentTransaction stays null.
                    for (Transaction transaction : activeTransactions) {
                        if (transaction.status == 3 || transaction.status == 5 || transaction.status == 7 || transaction.status == 8) {
                            continue;
                        }
                        currentTransaction = transaction;
                    }

                    // A plate saved before the payment page overrides that choice, and its
                    // transaction is looked up by plate. isOffStreetPay stops the
                    // multi-transaction side window from opening below.
                    if (!finishedTransactionId.equals("")) {
                        Logger.error("debug", "setting finished transaction as current");
                        currentTransaction = ParkingData.getTransactionByPlate(this, finishedTransactionId);
                        finishedTransactionId = "";
                        isOffStreetPay = true;
                    }

                    // A current transaction whose plate is inactive is removed from the service
                    // and the list, and the inactive window is shown. Otherwise it becomes the
                    // selected transaction, and the session gets an active vehicle for that plate
                    // that keeps its auto-payment setting.
                    if (currentTransaction != null) {
                        Vehicle plate = ParkingData.getPlateByName(this, currentTransaction.plateNumber);
                        if (plate.active == Vehicle.INACTIVE) {
                            ServiceController.getService(this).removeTransaction(currentTransaction);
                            ServiceController.getService(this).selectTransaction(null);
                            switchWindow(false);
                            activeTransactions.remove(currentTransaction);
                            if (!finishedTransactionId.equals("")) {
                                onTransactionChanged(currentTransaction);
                            }
                        } else {
                            ServiceController.getService(this).selectTransaction(currentTransaction);
                            parkingSession.setVehicle(new Vehicle(currentTransaction.plateNumber, Vehicle.ACTIVE, plate.autoPayment));
                            switchWindow(true);
                        }
                    } else {
                        // With no current transaction, the default zone is chosen again only if
                        // the last transaction's zone lies in the selected city.
                        if (AppData.tutorialShown && findLastTransactionZone() != null)
                            selectDefaultZone();

                        switchWindow(false);
                    }

                    // More than one active transaction, outside the payment return, shows window
                    // 225 and then opens the side window in a post, after the view is laid out. A
                    // single active parking closes any open side window unless a manual sync is
                    // pending.
                    if (activeTransactions.size() > 1 && !isOffStreetPay) {
                        menuType = 1;
                        showWindow(225, false, false);
                        currentWindow.getView().post(new Runnable() {

                            @Override
                            public void run() {
                                showSideWindow();
                                onMenuRefresh();
                            }
                        });
                    } else if (!activeTransactions.isEmpty() && hasActiveTransaction && !pendingReload) {
                        showWindow(225, false, false);
                        if (isSideOpen()) {
                            showMainWindow();
                            updateMenu(0);
                        }
                    }
                    onMenuRefresh();
                    setSideWindow(currentWindow);

                    // After a manual sync with nothing parked, the car button becomes the
                    // highlight again.
                    if (pendingReload) {
                        pendingReload = false;
                        if (!hasActiveTransaction) {
                            menuType = 1;
                            updateMenu(1);
                        }
                    }

                    // Update manager work starts only after the transaction state is settled. Any
                    // loading dialog still showing is cancelled last.
                    runUpdateManager();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }

                    break;
                case 88:
                    // If the payment call left HTML in AppData, it is shown in WebActivity and the
                    // vehicle label is saved in finishedTransactionId. The HTML is then cleared so
                    // it opens only once. Without HTML, the current transaction is requested again
                    // from the service.
                    if (!AppData.paymentHtml.equals("")) {
                        finishedTransactionId = parkingSession.getVehicle().label;
                        openWebPage(AppData.paymentHtml);
                        AppData.paymentHtml = "";
                    } else {
                        Transaction curTransaction = ServiceController.getService(this).getCurrentTransaction();
                        if (curTransaction != null) {
                            showMainWindow();
                            CounterService serv = ServiceController.getService(this);
                            serv.requestTransaction(curTransaction.id, this);
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs silently while the splash is showing. The manager is given this activity as its
     * listener, and the results come back through the update callbacks below.
     */
    private void runUpdateManager() {
        Logger.warning("MainActivity", "Running update manager...");
        UpdateManager upMngr = new UpdateManager(this, this);
        upMngr.setSilent(splashScreen.isShowing());
        upMngr.runUpdates();
    }

    /**
     * Shows a message from an update or task, hides the loading dialog and the splash, then
     * continues as if updates had finished. The no-3G message is held back until the tutorial has
     * been shown and then gets a mobile-data dialog title.
     */
    @Override
    public void onMessage(String message, boolean showDialog) {
        hideLoading();
        Logger.error("MainActivity", message);
        firstLaunch = false;
        if (!isFinishing()) {
            if (splashScreen.isShowing()) {
                splashScreen.hide();
                startAutoZoneFinding();
            }

            Boolean isTutorialPassed = AppData.tutorialShown;
            if (!message.equals(getResources().getString(R.string.message_no_3g_network)) || isTutorialPassed) {
                if (message.equals(getResources().getString(R.string.message_no_3g_network))) {
                    FinishDialog.showFinishableTitled(this, message, getString(R.string.d_title_mobile_data), false);
                } else {
                    FinishDialog.showFinishable(this, message, false);
                }
            }
            // Both branches finish the updates. Offline, the side window and the menu are also
            // redrawn, because no sync will do it.
            if (isNetworkEnabled()) {
                onAllUpdatesDone();
            } else {
                onAllUpdatesDone();
                onRefreshRequested();
                onMenuRefresh();
            }

            // An sms-type parking shown in smart mode turns smart mode off, saves it, and rebuilds
            // the active window.
            if (currentWindow instanceof MainScreenView) {
                if (AppData.isSmart) {
                    Transaction currentTr = ServiceController.getService(this).getCurrentTransaction();
                    if (currentTr != null) {
                        if (currentTr.transactionType.equals("sms")) {
                            AppData.isSmart = false;
                            AppData.saveAppData(this);
                            switchWindow(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAllUpdatesDone() {
        Logger.warning("MainActivity", "Update completed");
        // Saves AppData, which the update steps may have changed, before the screen refresh.
        AppData.saveAppData(this);

        // While the splash is visible, the refresh waits for its dismissal. There, auto zone
        // finding starts and the session zone is replaced by its freshly loaded copy with the same
        // id.
        if (splashScreen.isShowing()) {
            splashScreen.setListener(new UpdateCallbacks.UpdateCallback() {

                @Override
                public void onSplashDismissed() {
                    startAutoZoneFinding();

                    if (parkingSession.getZone() != null) {
                        // getZoneUpdated chooses between setZoneQuietly and setZone, the same
                        // choice onZoneSelected makes.
                        if (!parkingSession.getZoneUpdated()) {
                            parkingSession.setZoneQuietly(ParkingData.getZoneById(MainActivity.this, parkingSession.getZone().id));
                        } else {
                            parkingSession.setZone(ParkingData.getZoneById(MainActivity.this, parkingSession.getZone().id));
                        }
                    }
                    refreshAfterUpdate();
                }
            });

            updateCityLabel();
            splashScreen.hide();
        } else {
            refreshAfterUpdate();
        }

        // A city handled by the SMS module is sent there as soon as updates end.
        launchSmsModuleIfNeeded();
    }

    /**
     * Redraws the windows and the menu, and fills a missing session zone from the first stored
     * transaction. It also settles the tutorial flag: an active parking or a non-tutorial last
     * transaction marks the tutorial shown; otherwise the tutorial restarts.
     */
    private void refreshAfterUpdate() {
        refreshWindows();
        onMenuRefresh();
        if (!isSideOpen()) {
            updateMenu(0);
        }

        CounterService service = ServiceController.getService(this);
        List<Transaction> activeTransactions = service.getTransactions();
        if (!activeTransactions.isEmpty() && parkingSession != null && parkingSession.getZone() == null) {
            parkingSession.setZone(ParkingData.getZoneById(this, activeTransactions.get(0).zoneId));
        }

        if (!AppData.tutorialShown) {
            Transaction lastT = ParkingData.getLastTransaction(this);
            if (hasActiveTransaction || (lastT != null && !lastT.isTutorial())) {
                AppData.tutorialShown = true;
                AppData.saveAppData(this);
            } else {
                resetParkingState();
            }
        }
    }

    @Override
    public void onStepCompleted(int what) {
        switch (what) {
            case 1:
                Logger.warning("MainActivity", "Map update complete");
                break;
            case 3:
                Logger.warning("MainActivity", "Zones info update complete");
                // After the zone data updates, the selected zone is looked up by id. If it no
                // longer exists, the selection is cleared through onZoneSelected(null, false).
                if (parkingSession.getZone() != null) {
                    boolean doesZoneExist = ParkingData.getZoneById(this, parkingSession.getZone().id) != null;
                    if (!doesZoneExist) {
                        Logger.error("MainActivity", "Zone " + parkingSession.getZone().name + " does not exist after update!");
                        onZoneSelected(null, false);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Puts the screen into tutorial mode. GPS updates stop, auto GPS is turned off and saved, the
     * tutorial is prepared unless already running, and the main window is shown. tutorialMode and
     * skipChecks are set before the tutorial starts.
     */
    public void resetParkingState() {
        if (gpsManager.isRunning()) {
            gpsManager.stopUpdates(false);
        }

        if (AppData.autoGps) {
            AppData.autoGps = false;
            AppData.saveAppData(this);
        }

        if (!tutorial.isRunning()) {
            tutorial.prepare();
        }

        if (isSideOpen()) {
            showMainWindow();
        }
        tutorialMode = skipChecks = true;
        tutorial.start();
    }

    @Override
    public void onStepFailed(final int what) {
        // A failed step sets its stored version to "-1" and saves, but only when the splash is
        // later dismissed. Without a visible splash nothing is recorded and only the SMS-module
        // check runs.
        if (splashScreen.isShowing()) {
            splashScreen.setListener(new UpdateCallbacks.UpdateCallback() {

                @Override
                public void onSplashDismissed() {
                    switch (what) {
                        case 1:
                            Log.e("MainActivity", "Map update failed");
                            AppData.mapVersion = "-1";
                            break;
                        case 3:
                            Log.e("MainActivity", "Zones info update failed");
                            AppData.zonesVersion = "-1";
                            break;
                        case 5:
                            Log.e("MainActivity", "cities info update failed");
                            AppData.citiesVersion = "-1";
                            break;
                        default:
                            break;
                    }
                    AppData.saveAppData(MainActivity.this);
                }
            });
            splashScreen.hide();
        }

        launchSmsModuleIfNeeded();
    }

    @Override
    public void onTransactionChanged(Transaction transaction) {
        // Removes the transaction from the service, stamps it with the timer value, deletes stored
        // transactions older than the timer, and resyncs plate statuses before the UI reacts.
        ServiceController.getService(this).removeTransaction(transaction);
        ParkingData.updateTransactionTimestamp(this, transaction, ServiceController.getService(this).getTimerValue());
        ParkingData.deleteTransactionsBefore(this, ServiceController.getService(this).getTimerValue());
        ParkingData.syncPlateStatuses(this);
        TimePickerUtils.applyOrderTiming(ServiceController.getService(this).getTimerValue(), parkingSession);
        // Only a change to the session vehicle's own parking switches to the inactive window with
        // that plate and zone. Other plates leave the current window in place.
        if (parkingSession.getVehicle() != null) {
            if (parkingSession.getVehicle().label.equals(transaction.plateNumber)) {
                ServiceController.getService(this).selectTransaction(null);
                parkingSession.setVehicle(ParkingData.getPlateByName(this, transaction.plateNumber));
                parkingSession.setZone(ParkingData.getZoneById(this, transaction.zoneId));
                switchWindow(false);
                setSideWindow(currentWindow);
            }
        }
        // Side windows 225, 226 and 231 show transaction data, so they are redrawn.
        if (getWindowId() == 225 || getWindowId() == 226 || getWindowId() == 231) {
            refreshWindows();
        }
        // For non-tutorial parkings, status 5 shows its own dialog. Statuses other than 10, 7 and
        // 3 show the parking-over message with the plate. Those three statuses go through the full
        // expiry path instead.
        if (!transaction.isTutorial()) {
            if (transaction.status == 5) {
                FinishDialog.showFinishable(this, getResources().getString(R.string.message_parking_stoped_no_money), false);
            } else if (transaction.status != 10 && transaction.status != 7 && transaction.status != 3) {
                FinishDialog.showFinishable(this, String.format(getResources().getString(R.string.message_parking_over), transaction.plateNumber), false);
            } else {
                onTransactionExpired(transaction);
            }
        }
    }

    @Override
    public void onBackRequested() {
        // Back closes the side window unless the tutorial is running. Otherwise it asks for
        // confirmation and finishes on agreement.
        if (isSideOpen() && !tutorialMode) {
            getWindowId();
            showMainWindow();
        } else {
            ConfirmDialog.showConfirm(this, getResources().getString(R.string.message_exit), new DialogHelper.BooleanListener() {

                @Override
                public void onResult(boolean agree) {
                    if (agree) {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause stops GPS and marks the timer unsynced, so the next resume resynchronizes
        // it.
        paused = true;
        gpsManager.stop();

        CounterService service = ServiceController.getService(this);
        if (service != null) {
            service.setTimerSynced(false);
        }

        // Shutdown work runs only when finishing: tutorial data is cleared, GCM is released, the
        // connectivity receiver is removed, the counter service stopped, static data reset and
        // isRunning cleared. onDestroy removes the other two receivers.
        if (isFinishing()) {
            if (tutorialMode) {
                ParkingData.clearTutorialFlag(this);
                tutorialMode = skipChecks = false;
            }

            try {
                GCMRegistrar.onDestroy(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            unregisterConnectivityReceiver();
            ServiceController.stopService(getApplicationContext());
            StaticData.reset();
            isRunning = false;
        }
    }

    @Override
    public void onTransactionCreated(Transaction transaction) {
        Logger.warning("MainActivity", "Transaction has been created successfuly!");
        // Switches to the active window and redraws it. The menu reset is posted, so it runs after
        // the new view is laid out.
        switchWindow(true);
        setSideWindow(currentWindow);
        // Window 230 stays open. Any other side content is replaced by 225.
        if (getWindowId() != 230) {
            showWindow(225, false, false);
        }
        refreshWindows();
        currentWindow.getView().post(new Runnable() {

            @Override
            public void run() {
                menuType = 1;
                updateMenu(0);
            }
        });

        // For real parkings, the history is saved and the id is queued for coordinates. GPS starts
        // once without restart if it is not already running, and the coordinates arrive later
        // through onZoneLocated or are dropped by onLocationUnavailable. The notifier state is
        // then saved and the start is tracked with its planned duration.
        if (!transaction.isTutorial()) {
            ParkingData.saveParkHistory(this, transaction);
            if (gpsManager.hasProvider()) {
                pendingTransactionIds.add(transaction.id);
                gpsManager.addListener(this);
                if (!gpsManager.isRunning()) {
                    gpsManager.setRestart(false);
                    gpsManager.start(null);
                }
            } else {
                Logger.error("MainActivity", "Can't start gps manager! No active provider.");
            }

            MyApplication.getParkingNotifier().saveState();
            MyApplication.getTracker().trackParkingStart("Main Screen", TimePickerUtils.secondsBetween(transaction.startTimeSeconds, transaction.autoStopTime), false);
        }
        if (transaction.isTutorial()) {
            tutorial.goToStep6();
        }
    }

    @Override
    public void onTransactionExpired(Transaction transaction) {
        // A parking that ends before GPS answered is taken off the coordinate queue.
        if (pendingTransactionIds.contains(transaction.id)) {
            pendingTransactionIds.remove(transaction.id);
        }

        ServiceController.getService(this).removeTransaction(transaction);
        ParkingData.updateTransactionTimestamp(this, transaction, ServiceController.getService(this).getTimerValue());
        ParkingData.deleteTransactionsBefore(this, ServiceController.getService(this).getTimerValue());
        ParkingData.syncPlateStatuses(this);

        // Restores the ended parking's plate and zone into the session, so the inactive window
        // reopens ready to start the same parking again.
        parkingSession.setVehicle(ParkingData.getPlateByName(this, transaction.plateNumber));
        parkingSession.setZone(ParkingData.getZoneById(this, transaction.zoneId));
        TimePickerUtils.applyOrderTiming(ServiceController.getService(this).getTimerValue(), parkingSession);
        switchWindow(false);
        setSideWindow(currentWindow);
        refreshWindows();
        if (isSideOpen()) {
            onMenuRefresh();
        } else {
            updateMenu(0);
        }

        // Auto GPS zone finding restarts now that nothing is parked.
        if (AppData.autoGps) {
            gpsManager.setRestart(true);
            gpsManager.start(null);
        }

        if (!transaction.isTutorial() && !transaction.isPaid()) {
            // Elapsed seconds since start are split into units. Example: a timer equal to (start +
            // 93784) × 1000 gives days 1, which leaves 7384; then hours 2, leaving 184; then mins
            // 3 and secs 4.
            int dur = (int) (ServiceController.getService(this).getTimerValue() / 1000L - transaction.startTimeSeconds), days = dur / 86400, hours = (dur -= days * 86400) / 3600, mins = (dur -= hours * 3600) / 60, secs = dur -= mins * 60;
            String text;
            // The largest non-zero unit picks the message format. For example, 0 days, 0 hours and
            // 5 minutes uses the minutes text with minutes and seconds. An elapsed time of zero
            // uses the default text with the plate only.
            if (days > 0) {
                text = String.format(getString(R.string.message_parking_over_full_time), transaction.plateNumber, days, hours, mins, secs, transaction.priceText + " " + AppData.currency);
            } else if (hours > 0) {
                text = String.format(getString(R.string.message_parking_over_hour), transaction.plateNumber, hours, mins, secs, transaction.priceText + " " + AppData.currency);
            } else if (mins > 0) {
                text = String.format(getString(R.string.message_parking_over_mins), transaction.plateNumber, mins, secs, transaction.priceText + " " + AppData.currency);
            } else if (secs > 0) {
                text = String.format(getString(R.string.message_parking_over_secs), transaction.plateNumber, secs, transaction.priceText + " " + AppData.currency);
            } else {
                text = String.format(getString(R.string.message_parking_over_default), transaction.plateNumber);
            }

            // The zone was set from the transaction above, so the off-street note follows the
            // ended parking's zone type.
            if (parkingSession.getZone().streetTypeId.equals("2")) {
                text += "\n" + getText(R.string.message_off_street_get_out_text).toString();
            }

            FinishDialog.showFinishable(this, text, false);
            MyApplication.getParkingNotifier().updateState();
        } else if (transaction.isTutorial()) {
            tutorial.goToStep10();
        }
    }

    @Override
    public void onPlateSelected(Vehicle plateNumber) {
        // Only a different plate changes state: it becomes the session vehicle, the window
        // switches to match its active flag, order timing is reapplied, and its label is saved as
        // the last selection. Choosing the same plate again only returns to the main window. The
        // tutorial advances to step 3 in both cases.
        if (parkingSession.getVehicle() == null || !parkingSession.getVehicle().label.equals(plateNumber.label)) {
            parkingSession.setVehicle(plateNumber);
            if (hasActiveTransaction && plateNumber.active == Vehicle.INACTIVE) {
                switchWindow(false);
                CounterService service = ServiceController.getService(this);
                TimePickerUtils.applyOrderTiming(service.getTimerValue(), parkingSession);
            }

            if (!hasActiveTransaction && plateNumber.active == Vehicle.ACTIVE) {
                switchWindow(true);
                CounterService service = ServiceController.getService(this);
                TimePickerUtils.applyOrderTiming(service.getTimerValue(), parkingSession);
            }

            setSideWindow(currentWindow);
            if (tutorialMode) {
                tutorial.goToStep3();
            }
            showMainWindow();

            if (plateNumber != null) {
                AppData.lastSelectedPlate = plateNumber.label;
                AppData.saveAppData(this);
            }
        } else {
            showMainWindow();
            if (tutorialMode) {
                tutorial.goToStep3();
            }
        }
    }

    @Override
    public void onPlateRemoved(Vehicle plateNumber) {
        // Clears the session vehicle only when the removed plate is the selected one, then redraws
        // the side window.
        if (parkingSession.getVehicle() != null) {
            if (parkingSession.getVehicle().label.equals(plateNumber.label)) {
                parkingSession.setVehicle(null);
                setSideWindow(currentWindow);
            }
        }
    }

    @Override
    public void onParkingSelected() {
        // Each request pairs a menu highlight code with the side window it opens. For example,
        // parking uses code 1 with 225, and payment uses code 2 with 226.
        updateMenu(1);
        openWindow(225);
        if (tutorialMode) {
            tutorial.goToStep2();
        }
    }

    @Override
    public void onPaymentSelected() {
        updateMenu(2);
        openWindow(226);
        if (tutorialMode) {
            tutorial.goToStep4();
        }
    }

    @Override
    public void onZoneSelected(Zone zone, boolean close) {
        // Serves as the central zone setter. The zone name becomes the city label override, and
        // null clears it. The session is updated quietly or normally depending on getZoneUpdated.
        // When the GPS manager is in restart mode, restart is turned off and the manager stopped
        // before the zone is set.
        if (tutorialMode && zone != null) {
            Tutorial.zoneType = zone.streetTypeId;
        }
        if (zone != null) {
            AppData.cityNameOverride = zone.name;
        } else {
            AppData.cityNameOverride = null;
        }

        if (!parkingSession.getZoneUpdated()) {
            parkingSession.setZoneQuietly(zone);
        } else {
            if (gpsManager.isRestart()) {
                gpsManager.setRestart(false);
                gpsManager.stop();
                parkingSession.setZone(zone);
            } else {
                parkingSession.setZone(zone);
            }
        }
        // A zone chosen while offline marks the session as auto-adjusted.
        if (!online && zone != null) {
            parkingSession.setAutoAdjusted(true);
        }

        // The tutorial uses fixed order timing and branches on zone type. Type "2" ends the
        // inactive window's forward flow and jumps to step 6; any other type goes to step 5.
        if (tutorialMode) {
            TimePickerUtils.applyFixedOrderTiming(ServiceController.getService(this).getTimerValue(), parkingSession);

            if (Tutorial.zoneType.equals("2")) {
                ((MainWindowInactive) currentWindow).onForwardEnd();
                tutorial.goToStep6();
            } else {
                tutorial.goToStep5();
            }
        } else {
            TimePickerUtils.applyOrderTiming(ServiceController.getService(this).getTimerValue(), parkingSession);
        }

        setSideWindow(currentWindow);

        // If payment window 226 is open, it is redrawn and keeps its zone highlight.
        if (isSideOpen()) {
            if (getWindowId() == 226) {
                refreshWindows();
                updateMenu(2);
            }
        }
        // close returns to the main window. Callers that only preload a zone pass false.
        if (close) {
            showMainWindow();
        }
    }

    @Override
    public void onRefreshRequested() {
        // Rebuilding the side content from currentWindow is the whole refresh.
        setSideWindow(currentWindow);
    }

    @Override
    public void onMenuRequested() {
        updateMenu(0);
        openWindow(228);
    }

    @Override
    public void onTimeRequested() {
        updateMenu(3);
        openWindow(224);
    }

    @Override
    public void onPaymentWindowRequested() {
        updateMenu(6);
        openWindow(236);
    }

    @Override
    public void onSmsRequested() {
        // SMS uses code 4 and window 231, which onTransactionChanged also redraws.
        updateMenu(4);
        openWindow(231);
    }

    @Override
    public void onSmsCheckHidden() {
        ((ImageView) currentWindow.findView(R.id.sms_check_view)).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onMenuRefresh() {
        // Replays the stored highlight code, which never becomes 0.
        updateMenu(menuType);
    }

    @Override
    public void onWindowClosed() {
        setSideWindow(currentWindow);
        showMainWindow();
    }

    @Override
    public void hideLoading() {
        // Removes any pending delayed show first, so a dialog cannot pop up after loading has
        // ended.
        uiHandler.removeCallbacksAndMessages(null);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    @Override
    public void onTransactionDeleted(Transaction transaction) {
        // Stores the deleted transaction, reloads the service list and the menu if the service
        // exists, then returns to the main window and clears the parking notification state.
        ParkingData.saveTransaction(this, transaction);
        CounterService service = ServiceController.getService(this);
        if (service != null) {
            service.reloadTransactions();
            onMenuRefresh();
        }

        showMainWindow();
        MyApplication.getParkingNotifier().clearState();
    }

    @Override
    public void onInfoRequested() {
        updateMenu(0);
        openWindow(235);
    }

    @Override
    public void onZoneMapRequested() {
        openWindow(230);
        getMainWindow().getView().post(new Runnable() {

            @Override
            public void run() {
                // Code 5 clears every button highlight and keeps back hidden. It is posted so it
                // runs after the newly opened window is laid out.
                updateMenu(5);
            }
        });
    }

    @Override
    public void onHelpRequested() {
        openWindow(232);
        currentWindow.getView().post(new Runnable() {

            @Override
            public void run() {
                updateMenu(5);
            }
        });
    }

    @Override
    public void onCityRequested() {
        openWindow(234);
        currentWindow.getView().post(new Runnable() {

            @Override
            public void run() {
                updateMenu(5);
            }
        });
    }

    @Override
    public void onSideClosed() {
        showMainWindow();
    }

    public void handleNetworkLoss() {
        // Blocks new transactions in the service and records the offline state.
        ServiceController.getService(this).setAllowTransactions(false);
        online = isNetworkEnabled();

        // If side window 228 or 224 is open, the screen falls back to 225, with the car code
        // stored and the main window shown.
        if (getWindowId() == 228 || getWindowId() == 224) {
            menuType = 1;
            if (isSideOpen()) {
                showMainWindow();
            }
            updateMenu(0);
            showWindow(225, false, isSideOpen());
        }

        onMenuRefresh();
        setSideWindow(currentWindow);
    }

    public void reloadAfterNetworkChange(boolean ignoreValueChange) {
        // Transactions are allowed again at once. The action-21 sync runs only if the screen was
        // offline before or the caller forces it, and only in smart mode. For example, online
        // false then connected gives valueChanged true and a sync; online already true with false
        // passed gives no sync.
        ServiceController.getService(this).setAllowTransactions(true);

        boolean valueChanged = !online;
        online = isNetworkEnabled();

        if (valueChanged || ignoreValueChange) {
            String zoneId = "";
            if (parkingSession.getZone() != null) {
                zoneId = parkingSession.getZone().id;
            }

            if (AppData.isSmart) {
                // The spinner is shown only when the splash is not visible. The sync sends the
                // plates string, the zone owner for the selected zone id (empty when there is
                // none) and the last city.
                new UpdateTask(MainActivity.this, 21, this, !splashScreen.isShowing()).execute(ParkingData.getPlatesString(MainActivity.this), ParkingData.getZoneOwnerName(MainActivity.this, zoneId), AppData.lastSelectedCity);
                org.acra.ACRA.getErrorReporter().checkReportsOnApplicationStart();
            }
        }

        // With the side window open, the menu refresh is posted so it follows the current layout
        // pass.
        if (isSideOpen()) {
            currentWindow.getView().post(new Runnable() {

                @Override
                public void run() {
                    onMenuRefresh();
                }
            });
        }
    }

    @Override
    public void onZoneLocated(Zone zone, double longitude, double latitude) {
        // One fix serves the whole queue. Coordinates are saved in storage for every queued id,
        // and in memory only on the service transaction whose id equals the last queued id. The
        // queue is then emptied and the listener removed.
        gpsManager.removeListener(this);
        GeoPoint coords = new GeoPoint(longitude, latitude);
        int pendingTransactionsCount = pendingTransactionIds.size();

        for (int i = 0; i < pendingTransactionsCount; i++) {
            ParkingData.saveTransactionCoordinates(this, pendingTransactionIds.get(i), coords);
        }

        List<Transaction> list = ServiceController.getService(this).getTransactions();

        for (Transaction transaction : list) {
            if (pendingTransactionIds.isEmpty()) {
                break;
            } else if (transaction.id.equals(pendingTransactionIds.get(pendingTransactionsCount - 1))) {
                transaction.setCoords(coords);
            }
        }

        pendingTransactionIds.clear();
        // The zone map in window 230 is redrawn to show the new coordinates.
        if (getWindowId() == 230) {
            refreshWindows();
        }
    }

    @Override
    public void onLocationUnavailable() {
        // Without location, queued parkings keep no coordinates and the listener is dropped.
        gpsManager.removeListener(this);
        pendingTransactionIds.clear();
    }

    @Override
    public void onZoneChanged(Zone zone) {
        Logger.warning("debug", "Should set zone");
        // Outside the tutorial, a reported zone change sets the zone, opens window 233 and clears
        // the menu highlights with code 5.
        if (!tutorialMode) {
            setZone(zone);
            openWindow(233);
            updateMenu(5);
        }
    }

    @Override
    public void onWindowChanged(int window) {
        // Map window 230 uses code 5 and payment window 226 uses code 2. Other windows keep the
        // current highlight.
        openWindow(window);
        if (window == 230) {
            updateMenu(5);
        }

        if (window == 226) {
            updateMenu(2);
        }
    }

    private void checkForUpdates(boolean forceUpdate) {
        // Creates a GpsLocator with this activity when auto city is on after the tutorial, or when
        // forced. onResume always passes false.
        if ((AppData.tutorialShown && AppData.autoCity) || forceUpdate) {
            new GpsLocator(this, this);
        }
    }

    public void updateCityLabel() {
        // Shows the city label only when the last city matches one of the two supported city
        // strings. An empty or other city hides it.
        if (!AppData.lastSelectedCity.equals("") && (AppData.lastSelectedCity.equals(getString(R.string.city_palanga)) || AppData.lastSelectedCity.equals(getString(R.string.city_vilnius)))) {
            ResizableTextView cityLabel = (ResizableTextView) findViewById(R.id.m_cities);
            cityLabel.setText(AppData.lastSelectedCity);
            findViewById(R.id.m_cities).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.m_cities).setVisibility(View.INVISIBLE);
        }
    }

    private Zone findLastTransactionZone() {
        // Returns the zone of the most recent stored transaction, but only when a vehicle is
        // selected and that zone belongs to the selected city. Otherwise it returns null.
        if (parkingSession != null && parkingSession.getVehicle() != null) {
            Transaction lastTransaction = ParkingData.getLastTransaction(this);
            if (lastTransaction != null && lastTransaction.zoneId != null) {
                Zone zone = ParkingData.getZoneById(this, lastTransaction.zoneId);
                if (zone != null && zone.cityId.equals(AppData.lastSelectedCityID)) {
                    return zone;
                }
            }
        }
        return null;
    }

    @Override
    public void onStartupChecked() {
        // When the SMS module was not launched, the default zone, city label and main window are
        // reset and a silent zone update is requested.
        if (!launchSmsModuleIfNeeded()) {
            selectDefaultZone();
            updateCityLabel();
            onSideClosed();
            requestZoneUpdate();
        }
    }

    private void selectDefaultZone() {
        // Acts only when auto GPS is off and the tutorial has been shown. It picks the last
        // transaction's zone, else the first zone of the city; an empty city passes null, which
        // clears the selection.
        if (!AppData.autoGps && AppData.tutorialShown) {
            Zone zone = findLastTransactionZone();
            if (zone == null) {
                ArrayList<Zone> zones = ParkingData.getZonesForSelectedCity(MainActivity.this);
                if (zones.size() > 0) {
                    zone = zones.get(0);
                }
            }
            onZoneSelected(zone, false);
        }
    }

    private void requestZoneUpdate() {
        String zoneId = "";
        if (parkingSession.getZone() != null) {
            zoneId = parkingSession.getZone().id;
        }

        // Runs the same action-21 sync as a network return, but without a spinner, and only online
        // in smart mode in a main city.
        if (NetworkUtils.isNetworkAvailable(MainActivity.this) && AppData.isSmart && ParkingData.isMainCity(this)) {
            new UpdateTask(MainActivity.this, 21, this, false).execute(ParkingData.getPlatesString(MainActivity.this), ParkingData.getZoneOwnerName(MainActivity.this, zoneId), AppData.lastSelectedCity);
        }
    }

    private void createLoadingDialog() {
        // A new non-cancelable dialog is built on every sync request and replaces the previous
        // reference.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(getResources().getString(R.string.message_default_loader));
    }


    private void openWebPage(String html) {
        Intent i = new Intent(this, WebActivity.class);
        i.putExtra("html", html);
        // The result returns through onActivityResult with request code 1134.
        startActivityForResult(i, 1134);
    }

    @Override
    public void onSyncRequested(boolean showSpinner) {
        createLoadingDialog();
        pendingReload = true; // Sets menu type update to vehicle menu on sync end
        String zoneId = "";
        if (parkingSession.getZone() != null) {
            zoneId = parkingSession.getZone().id;
        }

        // Runs only in smart mode. The loading dialog appears after one second unless action 21
        // completes first and removes the message.
        if (AppData.isSmart) {
            new UpdateTask(MainActivity.this, 21, this, showSpinner).execute(ParkingData.getPlatesString(MainActivity.this), ParkingData.getZoneOwnerName(MainActivity.this, zoneId), AppData.lastSelectedCity);
            uiHandler.sendEmptyMessageDelayed(0, 1000L);
        }
    }

    @Override
    public void onPaymentConfirmed(String bankID, String paymentId) {
        Transaction currentTransaction = ServiceController.getService(this).getCurrentTransaction();
        if (currentTransaction != null) {
            // Sends the bank id, the current transaction id and the payment id as action 88 with a
            // spinner. Without a current transaction nothing is sent.
            new UpdateTask(this, 88, this, true).execute(bankID, currentTransaction.id, paymentId);
        }
    }

    /* Handles the payment web page result (1134) and the SMS module result (1135) */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.error("debug", "Got result");
        switch (requestCode) {
            case 1134:
                if (resultCode == RESULT_OK) {
                    Logger.error("debug", "Action ok");
                    // A successful payment page returns a transaction id, which is fetched again
                    // from the service after the main window is shown.
                    if (data.hasExtra("transaction_id")) {
                        showMainWindow();
                        String transactionID = data.getStringExtra("transaction_id");
                        CounterService service = ServiceController.getService(this);
                        service.requestTransaction(transactionID, this);
                    }
                }
                break;
            case 1135:
                if (resultCode == RESULT_OK) {
                    // Set before the result is handled, so the following onResume skips its
                    // refresh. The timer is also marked synced again.
                    returningFromActivity = true;
                    ServiceController.getService(this).setTimerSynced(true);

                    // finish, change_city and change_plate are checked in that order, so only the
                    // first extra present is handled.
                    if (data.hasExtra("finish")) {
                        unregisterConnectivityReceiver();
                        finish();
                    } else if (data.hasExtra("change_city")) {
                        refreshWindows();
                        if (data.hasExtra("plate_number")) {
                            Vehicle plate = ParkingData.getPlateByName(this, data.getStringExtra("plate_number"));
                            // An inactive plate first runs the startup check, which may relaunch
                            // the SMS module. The plate is then selected either way.
                            if (plate.active == Vehicle.INACTIVE) {
                                onStartupChecked();
                            }
                            onPlateSelected(plate);
                        } else {
                            showMainWindow();
                            onStartupChecked();
                        }
                    } else if (data.hasExtra("change_plate")) {
                        if (data.hasExtra("plate_number")) {
                            refreshWindows();
                            onPlateSelected(ParkingData.getPlateByName(this, data.getStringExtra("plate_number")));
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void unregisterConnectivityReceiver() {
        // Catches IllegalArgumentException, which the platform throws for a receiver that is not
        // registered, so this can be called from logout, finishing and an SMS exit alike.
        try {
            unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onResult(int action, Transaction transaction) {
        // Every transaction result from the service is handled as a change of that transaction.
        onTransactionChanged(transaction);
    }

    @Override
    public void onError(int action, String message, String id) {
    }

    private void showPaymentError(int paymentStatus) {
        // The active window's order state is refreshed first. Status 9 and status 2 each show
        // their own dialog, and other statuses only refresh.
        if (currentWindow instanceof MainScreenView) {
            ((MainScreenView) currentWindow).refreshOrderState();
        }

        if (9 == paymentStatus) {
            FinishDialog.showFinishable(this, String.format(getResources().getString(R.string.payment_error_text)), false);
        } else if (2 == paymentStatus) {
            FinishDialog.showFinishable(this, String.format(getResources().getString(R.string.payment_no_money_text)), false);
        }
    }

    @Override
    public void onPaymentStatus(int paymentStatus) {
        showPaymentError(paymentStatus);
    }

    @Override
    public void onPaymentError(int paymentStatus) {
        showPaymentError(paymentStatus);
    }

    @Override
    public void onWindow238() {
        // Each of these callbacks opens its numbered side window and leaves the menu unchanged.
        openWindow(238);
    }

    @Override
    public void onWindow239() {
        openWindow(239);
    }

    @Override
    public void onWindow240() {
        openWindow(240);
    }

    @Override
    public void onWindow241() {
        openWindow(241);
    }

    @Override
    public void onWindow242() {
        openWindow(242);
    }

    @Override
    public void onTutorialStep(int step) {
        // Skipping at any step ends the tutorial and marks it shown. Steps 1 to 4 restore a
        // default zone, and 2 to 4 also close the side window. Steps 6 to 9 retry the active
        // window's request.
        Logger.warning("debug", "Skipping tutorial: " + step);
        tutorialMode = skipChecks = false;
        AppData.tutorialShown = true;
        AppData.saveAppData(this);

        if (step == 1) {
            Logger.warning("debug", "Tutorial.STEP_1");
            selectDefaultZone();
        } else if (step == 2) {
            selectDefaultZone();
            showMainWindow();
            Logger.warning("debug", "Tutorial.STEP_2");
        } else if (step == 3) {
            selectDefaultZone();
            showMainWindow();
            Logger.warning("debug", "Tutorial.STEP_3");
        } else if (step == 4) {
            selectDefaultZone();
            showMainWindow();
            Logger.warning("debug", "Tutorial.STEP_4");
        } else if (step == 5) {
            Logger.warning("debug", "Tutorial.STEP_5");
        } else if (step == 6) {
            if (currentWindow instanceof MainScreenView) {
                ((MainScreenView) currentWindow).retryRequest();
            }
            Logger.warning("debug", "Tutorial.STEP_6");
        } else if (step == 7) {
            if (currentWindow instanceof MainScreenView) {
                ((MainScreenView) currentWindow).retryRequest();
            }
            Logger.warning("debug", "Tutorial.STEP_7");
        } else if (step == 8) {
            if (currentWindow instanceof MainScreenView) {
                ((MainScreenView) currentWindow).retryRequest();
            }
            Logger.warning("debug", "Tutorial.STEP_8");
        } else if (step == 9) {
            if (currentWindow instanceof MainScreenView) {
                ((MainScreenView) currentWindow).retryRequest();
            }
            Logger.warning("debug", "Tutorial.STEP_9");
        } else if (step == 10) {
            Logger.warning("debug", "Tutorial.STEP_9");
        }
    }

    @Override
    public void onTutorialStarted() {
        // The flags are set before resetParkingState, which sets them again and starts the
        // tutorial.
        tutorialMode = skipChecks = true;
        resetParkingState();
    }

    @Override
    public void onTimeWindowClosed() {
        // Re-attaches the main window only if time window 224 is still the current one.
        if (getWindowId() == 224) {
            getMainWindow().onAttached();
        }
    }

    private boolean launchSmsModuleIfNeeded() {
        // Returns true whenever isNotPrimaryCity holds, even if the module was already running and
        // not started again. Callers skip their normal startup on true.
        boolean isPending = false;

        if (ParkingData.isNotPrimaryCity(this)) {
            launchSmsModule();
            isPending = true;
        }

        return isPending;
    }

    @Override
    protected void onDestroy() {
        // Removes the two receivers registered in onCreate. The connectivity receiver is handled
        // in onPause and the other exit paths.
        unregisterReceiver(logoutReceiver);
        unregisterReceiver(smsReceiver);
        super.onDestroy();
    }

    private void launchSmsModule() {
        // Starts the SMS module for request 1135 unless it is already running. It passes the
        // selected plate, if any, and the firstLaunch flag. Single-top reuses an instance already
        // at the top of the task.
        if (!TaskUtils.isActivityRunning(ActivityMain.class, getBaseContext())) {
            Intent smsModule = new Intent(this, ActivityMain.class);
            smsModule.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (parkingSession != null && parkingSession.getVehicle() != null) {
                smsModule.putExtra("plate_number", parkingSession.getVehicle().label);
            }
            smsModule.putExtra("isFirstLaunch", firstLaunch);
            UiUtils.startActivityWithAnimation(smsModule, this, 1135);
        }
    }
}
