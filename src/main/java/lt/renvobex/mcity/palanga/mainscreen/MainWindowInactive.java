/*
 * Runs the main screen while no parking is active. On attach it registers with the GPS manager,
 * sends the screen's button clicks to the MainScreenController, and fills the zone, plate, badge
 * and time views from the ParkingSession. GPS callbacks feed zone selection: the zone is written
 * into the session, timing is recomputed from the service timer, and the views are redrawn. When
 * the GearAnimator reaches its forward end, parking starts: in smart mode the controller validates
 * and starts it, otherwise an SMS confirmation dialog is shown and confirmed texts are sent
 * through the parking service. The parkingStarted flag ties these steps to the SMS result
 * callbacks, which either report a Transaction to the controller or roll the animation back.
 */
package lt.renvobex.mcity.palanga.mainscreen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import syrelix.Parking.AppFlags;
import syrelix.Parking.MyApplication;
import syrelix.Parking.R;
import syrelix.Parking.Tutorial;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import lt.renvobex.mcity.palanga.Parking.dialog.ConfirmDialog;
import lt.renvobex.mcity.palanga.TimePicker.TimePickerUtils;
import lt.renvobex.mcity.palanga.animation.GearAnimator;
import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.controllers.MainScreenController;
import lt.renvobex.mcity.palanga.dialogs.DialogHelper;
import lt.renvobex.mcity.palanga.dialogs.FinishDialog;
import lt.renvobex.mcity.palanga.dialogs.OkDialog;
import lt.renvobex.mcity.palanga.location2.GpsManager;
import lt.renvobex.mcity.palanga.location2.LocationZoneListener;
import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.transaction.Transaction;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.util.DeviceUtils;
import lt.renvobex.mcity.palanga.util.Logger;
import lt.renvobex.mcity.palanga.util.NetworkUtils;
import lt.renvobex.mcity.palanga.util.ParkingData;
import lt.renvobex.mcity.palanga.views.SmartSmsView;

public class MainWindowInactive extends SmsWaitWindow implements View.OnClickListener, ParkingSession.SessionListener,
        GearAnimator.FrameListener, MainScreenController.OrderErrorListener, GpsManager.GpsStartListener,
        GpsManager.GpsStopListener, LocationZoneListener {

    /**
     * Session being edited; the constructor makes this window its listener, so session changes
     * reach onSessionChanged.
     */
    private ParkingSession order;
    /**
     * Receives button clicks, checks whether smart parking can start, and takes results as a code
     * plus Transaction (203 is the code passed throughout this window).
     */
    private MainScreenController parkingSelector;

    private View spinnerView;
    private GpsManager gps;

    private TextView zoneView;
    private TextView zoneSubnameView;
    private GearAnimator pulseAnimation;
    private float zoneTextSize;
    private MainListener mainListener;
    private TextView leftTimeView;
    private TextView rightTimeView;
    private TextView freeTimeView;
    /**
     * Zone last drawn by updateZoneView, or null when none is shown; onZoneLocated compares GPS
     * results against it to decide whether to reselect and whether to announce the new zone.
     */
    private Zone currentZone;

    public MainWindowInactive(Context context, int resourceId, ParkingSession order,
                              MainListener mainListener, GpsManager gps) {
        // The layout must already be inflated by the superclass, because the constructor reads the
        // m_zone view below.
        super(context, resourceId);
        this.order = order;
        this.gps = gps;
        this.mainListener = mainListener;
        this.currentZone = order.getZone();
        // The controller gets this window as its order-error listener, so onOrderFailed is called
        // back from it.
        this.parkingSelector = new MainScreenController(getContext(), order, mainListener, this);
        order.setListener(this);
        // The animator reports the ends of its forward and backward runs to onForwardEnd and
        // onBackwardEnd.
        pulseAnimation = new GearAnimator(this, 256, this);
        parkingStarted = false;
        zoneTextSize = ((TextView) findView(R.id.m_zone)).getTextSize();
        updateCities();
    }

    @Override
    public void onClick(View v) {
        // The pay-type view is not routed here; it gets its own listener in setupPayClickListener.
        parkingSelector.onButtonClick(v);
    }

    @Override
    public void onDestroy() {
        // Undoes the listeners added in onAttached.
        gps.removeListener(this);
        gps.removeStartListener(this);
        gps.setStopListener(null);
        super.onDestroy();
    }

    @Override
    public void onAttached() {
        super.onAttached();
        Logger.warning("debug", "onAttachToWindow MainWIndowInActiveActive");
        // Removing before adding keeps this window registered once as a location listener when it
        // is attached more than once.
        gps.removeListener(this);
        gps.addListener(this, true);
        gps.addStartListener(this);
        gps.setStopListener(this);


        // spinnerView must be assigned before refreshZoneView and updatePayButtons run, because
        // both read it.
        spinnerView = findView(R.id.m_spinner);
        // The spinner shows only while GPS is both running and restarting, the same test
        // updateZoneView applies.
        if (gps.isRunning() && gps.isRestart()) {
            spinnerView.setVisibility(View.VISIBLE);
        }

        // The pointer starts hidden; updateZoneView shows it when the session matches a displayed
        // zone and GPS is idle.
        findView(R.id.m_pointer).setVisibility(View.INVISIBLE);

        ImageView sms = (ImageView) findView(R.id.m_menu_sms);
        ImageView smsCheck = (ImageView) findView(R.id.sms_check_view);
        ImageView time = (ImageView) findView(R.id.m_menu_time);

        sms.setOnClickListener(this);
        sms.setImageResource(R.drawable.menu_sms_button_selector);

        findView(R.id.m_auto_number).setOnClickListener(this);
        findView(R.id.m_zone_background).setOnClickListener(this);
        findView(R.id.m_time).setOnClickListener(this);

        findView(R.id.m_menu_auto).setOnClickListener(this);
        findView(R.id.m_menu_map).setOnClickListener(this);
        findView(R.id.m_menu_zone).setOnClickListener(this);
        findView(R.id.m_menu_time).setOnClickListener(this);

        findView(R.id.m_cities).setOnClickListener(this);

        findView(R.id.m_back).setOnClickListener(this);
        findView(R.id.m_info).setOnClickListener(this);

        findView(R.id.m_menu_history).setOnClickListener(this);

        zoneView = (TextView) findView(R.id.m_zone);
        zoneSubnameView = (TextView) findView(R.id.m_zone_subname);
        smsCheck.setVisibility(View.INVISIBLE);
        leftTimeView = (TextView) findView(R.id.m_left_time);
        rightTimeView = (TextView) findView(R.id.m_right_time);
        freeTimeView = (TextView) findView(R.id.m_free_time);

        TextView car_badge = (TextView) findView(R.id.m_parking_count_badge_text);
        // Counts are capped for display: 12 shows "9+", 3 shows "3", and 0 sets the text "0" but
        // hides the badge.
        int parking_count = ParkingData.countTransactions(getContext(), false);
        String text = parking_count > 9 ? "9+" : String.valueOf(parking_count);
        car_badge.setText(text);
        if (parking_count > 0) {
            findView(R.id.m_parking_count_badge).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.m_parking_count_badge).setVisibility(View.INVISIBLE);
        }

        TextView plateNumber = (TextView) findView(R.id.m_auto_number);
        if (order.getVehicle() != null) {
            plateNumber.setText(order.getVehicle().label);
        } else {
            plateNumber.setText("");
        }

        // Must follow the lookups above, because it writes to zoneView, zoneSubnameView and the
        // time views.
        refreshZoneView();

        SmartSmsView payView = (SmartSmsView) findView(R.id.pay_type_view);

        // Needs freeTimeView and spinnerView, so it runs after they are found.
        updatePayButtons(payView, time, sms, smsCheck);
        setupPayClickListener(payView, time, sms, smsCheck);
        pulseAnimation.setupTouch();
    }

    /**
     * In smart mode, both buttons are enabled and the time icon is chosen by street type: "2" gets
     * the off-street icon and hides SMS, while other types get the regular icon. With no zone, the
     * time icon is left alone while the spinner is visible. In SMS mode, both buttons are disabled
     * and the session timing is reset.
     */
    private void updatePayButtons(ImageView payView, ImageView time, ImageView sms, ImageView smsCheck) {
        if (AppData.isSmart) {
            if(order.getZone()!=null){
                // Calls equals on streetTypeId, so a selected zone must carry a non-null street
                // type.
                if(order.getZone().streetTypeId.equals("2")) {
                    time.setImageResource(R.drawable.time_menu_off_street_selector);
                    freeTimeView.setText(getContext().getText(R.string.m_not_available_time_offstreet));
                    sms.setVisibility(View.INVISIBLE);
                }else{
                    time.setImageResource(R.drawable.menu_time_button_selector);
                    freeTimeView.setText(getContext().getText(R.string.m_not_available_time));
                    sms.setVisibility(View.VISIBLE);
                }
            }else{
                if (spinnerView.getVisibility() != View.VISIBLE) {
                    time.setImageResource(R.drawable.menu_time_button_selector);
                }
                sms.setVisibility(View.VISIBLE);
            }
            time.setClickable(true);
            time.setEnabled(true);
            sms.setClickable(true);
            sms.setEnabled(true);
            // The SMS check mark stays hidden in smart mode.
            smsCheck.setVisibility(View.INVISIBLE);
        } else {
            time.setClickable(false);
            time.setEnabled(false);
            sms.setClickable(false);
            sms.setEnabled(false);
            resetParking();
        }
    }

    /**
     * Recomputes the session's timing from the service's current timer value, redraws the time
     * views and asks the listener to refresh its menu.
     */
    private void resetParking() {
        TimePickerUtils.applyOrderTiming(ServiceController.getService(getContext()).getTimerValue(), order);
        updateTimeViews();
        mainListener.onMenuRefresh();
    }


    /**
     * Switches between smart and SMS payment modes. Clicks do nothing in tutorial mode. Leaving
     * smart mode is refused when the device cannot send SMS. Otherwise the flag is flipped at once
     * and saved, and the dialogs shown along the way can flip it back later from their button
     * callbacks.
     */
    private void setupPayClickListener(final ImageView payView, final ImageView timeView, final ImageView smsView,
                                       final ImageView smsCheck) {
        payView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!AppFlags.tutorialMode) {
                    if (AppData.isSmart) {
                        // The method returns before the flag, tracking or saving are touched, so
                        // the mode stays smart.
                        if (!DeviceUtils.canSendSms(getContext())) {
                            FinishDialog.showFinishable(getContext(), getContext().getString(R.string.message_sms_feature_unavailable), false);
                            return;
                        } else {
                            //User wants to turn off smart parking
                            if (NetworkUtils.isOnline(getContext()) && ParkingData.isVilniusOrPalanga(getContext(), AppData.lastSelectedCity)) {
                                // The dialog does not hold up the code after it, so the mode flips
                                // to SMS right away; the neutral and positive buttons later
                                // restore smart mode and redraw.
                                DialogHelper.showWithNeutral(getContext(), getContext().getString(R.string.warning_smart_parking_available), getContext().getString(R.string.d_title_info),
                                        getContext().getString(R.string.BUTTON_CANCEL_LEAVE_SMART_MODE),
                                        getContext().getString(R.string.BUTTON_TURN_ON_SMS_MODE),
                                        getContext().getString(R.string.BUTTON_MORE_INFO_ABOUT_SMART_SMS), new DialogHelper.ButtonIndexListener() {

                                            @Override
                                            public void onButton(int buttonID) {
                                                // Neutral restores smart mode and also calls
                                                // onWindow239 on the listener; positive only
                                                // restores smart mode.
                                                if (buttonID == DialogInterface.BUTTON_NEUTRAL) {
                                                    //User wants to learn more about smart parking
                                                    AppData.isSmart = true;
                                                    AppData.saveAppData(getContext());
                                                    updatePayButtons(payView, timeView, smsView, smsCheck);
                                                    mainListener.onWindow239();
                                                } else if (buttonID == DialogInterface.BUTTON_POSITIVE) {
                                                    //Staying in smart parking mode
                                                    AppData.isSmart = true;
                                                    AppData.saveAppData(getContext());
                                                    updatePayButtons(payView, timeView, smsView, smsCheck);
                                                }
                                            }
                                        });
                            }
                            // Runs whether or not the dialog above was shown.
                            AppData.isSmart = false;
                        }

                    } else {
                        //User wants to turn on smart parking
                        if (!NetworkUtils.isOnline(getContext())) {
                            // Offline, smart mode is still switched on below; answering this
                            // dialog with the second button (false) returns to SMS mode and calls
                            // onWindow239.
                            DialogHelper.showWithButtons(getContext(), getContext().getString(R.string.warning_smart_parking_needs_connection), getContext().getString(R.string.d_title_info),
                                    getContext().getString(R.string.d_button_text_ok),
                                    getContext().getString(R.string.BUTTON_MORE_INFO_ABOUT_SMART_SMS),
                                    new DialogHelper.BooleanListener() {
                                        @Override
                                        public void onResult(boolean agree) {
                                            if (!agree) {
                                                //Stay in sms mode
                                                AppData.isSmart = false;
                                                AppData.saveAppData(getContext());
                                                updatePayButtons(payView, timeView, smsView, smsCheck);
                                                mainListener.onWindow239();
                                            }
                                        }
                                    });
                        }
                        AppData.isSmart = true;
                    }

                    // Tracks the mode after the flip, not the mode the user saw when clicking.
                    MyApplication.getTracker().trackToggle("Main Screen", "User Inputs", "Change",
                            "Parking Mode Button", AppData.isSmart);
                    AppData.saveAppData(getContext());
                    // Redraws the buttons for the new mode. In SMS mode this also resets timing
                    // through resetParking.
                    updatePayButtons(payView, timeView, smsView, smsCheck);
                }
            }
        });
    }

    /**
     * Sets the zone, recomputes timing from server time and refreshes views; the listener's
     * onZoneSelected advances the tutorial.
     */
    private void selectZone(Zone value) {
        Logger.warning("debug", "Setting zone");
        // A null value clears the zone; updateZoneView then shows the searching or no-zone state.
        order.setZone(value);

        // Timing is recomputed after setZone because it is applied to the session, which now holds
        // the new zone.
        TimePickerUtils.applyOrderTiming(ServiceController.getService(getContext()).getTimerValue(), order);

        refreshZoneView();

        Logger.warning("debug", "Counted left parking time");

        mainListener.onZoneSelected(value, false);

        mainListener.onMenuRefresh();
    }

    private void refreshZoneView() {
        updateZoneView(false);
    }

    /**
     * isSearching is true only when GPS reports a start; it makes the no-zone branch show the
     * searching text even if GPS is not yet marked running.
     */
    private void updateZoneView(boolean isSearching) {

        Logger.warning("debug", "Setting zone in inactive");

        zoneView.setTextColor(Color.WHITE);
        String text;
        if (order.getZone() != null) {
            Logger.warning("debug", "Zone is not null");
            findView(R.id.m_zone_search_text).setVisibility(View.INVISIBLE);
            findView(R.id.zone_shadow).setVisibility(View.VISIBLE);
            // Keeps currentZone equal to the displayed zone, which onZoneLocated relies on.
            currentZone = order.getZone();
            updateTimeViews();
            zoneSubnameView.setVisibility(View.VISIBLE);
            zoneSubnameView.setText(order.getZone().description);
            // Color.parseColor throws IllegalArgumentException on an unparseable string, so zone
            // colors must be in a form it accepts, such as "#RRGGBB".
            findView(R.id.m_zone_background).setBackgroundColor(
                    Color.parseColor(order.getZone().color));
            text = order.getZone().name;
            zoneView.setText(text);
            zoneView.setVisibility(View.VISIBLE);

            // The pointer shows only when the session matches this zone and GPS is not running.
            if (!order.matchesZone(order.getZone()) || gps.isRunning()) {

                ((ImageView) findView(R.id.m_pointer)).setVisibility(View.INVISIBLE);
                spinnerView.setVisibility(View.INVISIBLE);

            } else {
                ((ImageView) findView(R.id.m_pointer)).setVisibility(View.VISIBLE);
            }

            // Overrides the spinner state set just above: the spinner shows only while GPS is both
            // restarting and running.
            if (gps.isRestart() && gps.isRunning()) {
                spinnerView.setVisibility(View.VISIBLE);
            } else {
                spinnerView.setVisibility(View.INVISIBLE);
            }

            // Tells the tutorial which street type is displayed.
            if (AppFlags.tutorialMode) {
                Tutorial.zoneType = currentZone.streetTypeId;
            }
        } else {
            Logger.warning("debug", "Zone is  null");
            currentZone = null;
            zoneSubnameView.setText("");
            zoneView.setText("");
            findView(R.id.m_menu_time).setClickable(false);
            findView(R.id.m_time).setVisibility(View.INVISIBLE);
            findView(R.id.m_pointer).setVisibility(View.INVISIBLE);

            findView(R.id.zone_shadow).setVisibility(View.INVISIBLE);

            // Fully transparent, so no zone color shows.
            findView(R.id.m_zone_background).setBackgroundColor(Color.parseColor("#00000000"));

            // With no zone, GPS idle and no restart, the spinner hides and the text reads "no zone
            // selected". Any GPS activity, or a call from onStarted, shows the spinner and the
            // searching text instead.
            if (!isSearching && !gps.isRunning() && !gps.isRestart()) {
                spinnerView.setVisibility(View.INVISIBLE);
                ((TextView) findView(R.id.m_zone_search_text)).setText(getContext().getResources()
                        .getString(R.string.z_no_zone_selected));

            } else {
                spinnerView.setVisibility(View.VISIBLE);
                findView(R.id.m_zone_search_text).setVisibility(View.VISIBLE);
                ((TextView) findView(R.id.m_zone_search_text)).setText(getContext().getResources()
                        .getString(R.string.z_searching));
            }
        }
    }

    @Override
    public void onSessionChanged() {
        updateTimeViews();
    }

    /**
     * Chooses one of three layouts. With no zone or street type "1", the layout shows a
     * not-available message until the session is auto-adjusted, and start date/time labels after
     * that. For other street types, it always shows an off-street message, whose wording depends
     * on auto-adjustment.
     */
    private void updateTimeViews() {
        if (order.getZone() == null) {
            findView(R.id.m_time).setVisibility(View.INVISIBLE);
        } else
            findView(R.id.m_time).setVisibility(View.VISIBLE);
        // The null check comes first, so a missing zone never reaches streetTypeId and takes the
        // first branch.
        if (order.getZone() == null || order.getZone().streetTypeId.equals("1")) {
            if (!order.getAutoAdjusted()) {
                freeTimeView.setText(getContext().getText(R.string.m_not_available_time));
                freeTimeView.setVisibility(View.VISIBLE);
                leftTimeView.setVisibility(View.GONE);
                rightTimeView.setVisibility(View.GONE);
            } else {
                freeTimeView.setVisibility(View.GONE);
                leftTimeView.setVisibility(View.VISIBLE);
                rightTimeView.setVisibility(View.VISIBLE);
                leftTimeView.setText(buildTimeText(order.getZone()));
                rightTimeView.setText(formatStartTime(order.getZone()));
            }
        } else {
            if (!order.getAutoAdjusted()) {
                freeTimeView.setText(getContext().getText(R.string.m_not_available_time_offstreet));
            } else {
                freeTimeView.setText(getContext().getText(R.string.m_off_street_time_text));
            }
            freeTimeView.setVisibility(View.VISIBLE);
            leftTimeView.setVisibility(View.GONE);
            rightTimeView.setVisibility(View.GONE);
        }

    }

    /**
     * Builds two lines: an optional day label, then the formatted date of the session's selected
     * time. The day label is a weekday date-time when the status is 1002, or when the zone spans
     * midnight and the day differs or server time is 0. Status 1001 shows "today" instead. Any
     * other status leaves the first line empty, so the text starts with a newline.
     */
    private String buildTimeText(Zone zone) {
        String text = "";
        if (zone != null) {
            // A zone running 20:00 to 06:00 has end hour 6 below start hour 20, so separateDays is
            // true; 08:00 to 18:00 gives false.
            Boolean separateDays = zone.endTime.hours < zone.startTime.hours;

            Boolean dateIsToday = true;
            Calendar cal = Calendar.getInstance();

            // Server time is used as milliseconds as is, while the session's current time is in
            // seconds and is multiplied by 1000.
            cal.setTimeInMillis(order.getServerTime());
            // Changing the time zone keeps the instant and recomputes the fields, so DAY_OF_WEEK
            // below is read in Vilnius time.
            cal.setTimeZone(TimePickerUtils.getVilniusTimeZone());
            int serverDay = cal.get(Calendar.DAY_OF_WEEK);
            cal.setTimeInMillis(order.getCurrentTimeSeconds() * 1000L);
            cal.setTimeZone(TimePickerUtils.getVilniusTimeZone());
            int setDate = cal.get(Calendar.DAY_OF_WEEK);

            // Only the weekday is compared, so two instants exactly seven days apart count as the
            // same day.
            if (serverDay != setDate) {
                dateIsToday = false;
            }


                // The status test is checked first, so status 1002 takes the weekday format even
                // when the zone does not span midnight.
                if (order.getStatus() == 1002 || (separateDays && (!dateIsToday || order.getServerTime() == 0))) {
                    text = TimePickerUtils.formatWeekdayDateTime(order.getCurrentTimeSeconds() * 1000L);
                } else if (order.getStatus() == 1001) {
                    text = getContext().getResources().getString(R.string.m_time_today);
                }

            text += "\n" + TimePickerUtils.formatDate(order.getCurrentTimeSeconds() * 1000L);
        } else
            Logger.info("MainWindowInactive", "Zone is null");


        return text;
    }

    /**
     * Returns the session's selected time as HH:mm in Vilnius time; for example, an instant at
     * 14:05 Vilnius time gives "14:05". A null zone gives "".
     */
    private String formatStartTime(Zone zone) {
        String text = "";
        if (zone != null) {
            SimpleDateFormat dfmt = new SimpleDateFormat("HH:mm");
            dfmt.setTimeZone(TimePickerUtils.getVilniusTimeZone());
            text = dfmt.format(new Date(order.getCurrentTimeSeconds() * 1000L));
        } else
            Logger.info("MainWindowInactive", "Zone is null");

        return text;
    }

    @Override
    public void onZoneLocated(Zone zone, double longitude, double latitude) {
        if (AppData.autoGps) {
            // The position is stored even when the zone stays the same.
            order.setPosition(longitude, latitude);
            spinnerView.setVisibility(View.INVISIBLE);

            boolean doSelect = true;
            boolean doFoundDialog = false;

            if (zone != null) {
                if (order.getZone() != null) {
                    // If the session has a zone but currentZone is null, both flags keep their
                    // defaults, so the zone is selected without a dialog.
                    if (currentZone != null) {
                        if (zone.id.equals(currentZone.id)) {
                            doSelect = false;
                        } else if (!currentZone.id.equals(zone.parentId)
                                && !zone.id.equals(currentZone.parentId)) {
                            // For example, with displayed zone "A", a located zone "B" whose
                            // parentId is "A" skips this dialog but is still selected.
                            doFoundDialog = true;
                        }
                    }
                } else {
                    doFoundDialog = true;
                }

                if (doSelect) {
                    if (doFoundDialog) {
                        showZoneFoundDialog(zone);
                    }
                    selectZone(zone);
                }

            } else {
                selectZone(null);
                // Applied after selectZone has redrawn, so these settings win over what
                // updateZoneView set.
                findView(R.id.m_pointer).setVisibility(View.INVISIBLE);
                findView(R.id.m_zone).setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Holds the one zone-found dialog on screen, if any; it is cleared when accepted and dismissed
     * when a newer zone replaces it.
     */
    private AlertDialog zoneFoundDialog = null;

    private void showZoneFoundDialog(Zone zone) {
        String m = getContext().getResources().getString(R.string.z_found_zone)
                + " : " + zone.name;

        // Only the latest found zone stays on screen.
        if (zoneFoundDialog != null) {
            zoneFoundDialog.dismiss();
        }

        zoneFoundDialog = OkDialog.showOk(getContext(), m,
                new OkDialog.OkCallback() {

                    @Override
                    public void onAccept() {
                        zoneFoundDialog = null;
                    }
                });
    }

    @Override
    public void onLocationUnavailable() {
        findView(R.id.m_zone).setVisibility(View.VISIBLE);
        spinnerView.setVisibility(View.INVISIBLE);
        if (gps.isRestart()) {
            selectZone(null);
        }
    }

    @Override
    public void onStopped() {
        refreshZoneView();
    }

    @Override
    public void onStarted() {
        updateZoneView(true);
    }

    /**
     * Set when a start is under way, so repeated forward-end callbacks do not start twice;
     * stopParking and onOrderFailed clear it.
     */
    private boolean parkingStarted = false;

    @Override
    public void onForwardEnd() {
        if (!parkingStarted) {
            // && binds tighter than ||, so the test reads: no zone, or street type "1", or
            // tutorial mode. Any other street type shows the off-street dialog and rolls back.
            if (order.getZone() == null || order.getZone() != null && order.getZone().streetTypeId.equals("1") || AppFlags.tutorialMode) {
                if (AppData.isSmart) {
                    // If the check fails, the animation is stepped back and the flag stays false,
                    // so the user can try again.
                    if (!parkingSelector.canStartParking(getContext())) {

                        pulseAnimation.stepBackward();
                        parkingStarted = false;
                    } else {
                        parkingStarted = true;
                        if (gps.isRunning() && gps.isRestart()) {
                            gps.stop();
                        }

                        // The tutorial skips the network and passes a made-up transaction to the
                        // controller as a result with code 203.
                        if (AppFlags.tutorialMode) {
                            Transaction tutorial = Transaction.createTutorial(order);
                            parkingSelector.onResult(203, tutorial);
                        }
                    }
                } else {

                    // The confirmation dialog needs the support fragment manager, so in any other
                    // context nothing happens and the animation stays at its end.
                    if (getContext() instanceof FragmentActivity) {
                        if (canStartParking()) {
                            // Set before the dialog opens, so further forward-end callbacks are
                            // ignored while it is shown; cancelling clears it through stopParking.
                            parkingStarted = true;
                            showSmsConfirmDialog();
                        } else {
                            stopParking();
                        }
                    }
                }

            } else {

                String message = getContext().getText(R.string.warning_off_street_parking_not_available).toString();
                String title = getContext().getText(R.string.dialog_title_off_street_parking_unavailable).toString();
                FinishDialog.showFinishableTitled(getContext(), message, title, false);
                stopParking();
            }
        }
    }

    /**
     * Checks run in this order and stop at the first failure, each showing its own message; for
     * example, a vehicle and zone with price 0 reports free parking and never reaches the time
     * check.
     */
    private boolean canStartParking() {
        if (order.getVehicle() == null) {
            FinishDialog.showFinishable(getContext(), getContext().getResources().getString(R.string.message_no_number_selected), false);
            return false;
        }
        if (order.getZone() == null) {
            FinishDialog.showFinishable(getContext(), getContext().getResources().getString(R.string.message_no_zone_selected), false);
            return false;
        }
        if (order.getZone().price == 0) {
            FinishDialog.showFinishable(getContext(), getContext().getResources().getString(R.string.message_parking_is_free), false);
            return false;
        }
        if (!order.getAutoAdjusted()) {
            FinishDialog.showFinishable(getContext(), getContext().getResources().getString(R.string.message_no_time_selected), false);
            return false;
        }
        return true;
    }

    /**
     * Relies on canStartParking having checked the zone and vehicle, because both are dereferenced
     * here. The same SMS body is built twice: once for the text the user confirms, once for the
     * text actually sent.
     */
    private void showSmsConfirmDialog() {
        ConfirmDialog fragment = new ConfirmDialog();
        fragment.setSmsText(order.getZone().startSmsBody);
        fragment.setTitle(getContext().getString(R.string.send_sms));
        fragment.setWarning(getContext().getString(R.string.send_sms_warning));
        fragment.setPositiveText(getContext().getString(R.string.yes));
        fragment.setNegativeText(getContext().getString(R.string.no));
        // Not cancelable, so the dialog closes through yes or no, and one of the two listeners
        // settles parkingStarted.
        fragment.setCancelable(false);
        String sms_confirm_text = getContext().getString(R.string.send_sms_confirm,
                ParkingData.buildSmsBody(order.getZone().startSmsBody, order.getVehicle().label, order.getTimeSet())
                , order.getZone().shortNumber);
        fragment.setConfirmationText(sms_confirm_text);
        fragment.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                parkingStarted = true;
                // The wait starts before the send call; onSmsError and onTimeChanged end it.
                startSmsWait();
                MyApplication.getInstance().parkingService.sendSms(order.getZone().shortNumber,
                        ParkingData.buildSmsBody(order.getZone().startSmsBody, order.getVehicle().label, order.getTimeSet())
                        , -1);
            }
        });
        fragment.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void onCancel() {
                stopParking();
            }
        });
        // Shown through the activity's support fragment manager, which is why onForwardEnd checks
        // for a FragmentActivity.
        fragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "");
    }

    /**
     * Rolls the animation back and clears the flag, so the next forward end can try again.
     */
    private void stopParking() {
        pulseAnimation.stepBackward();
        parkingStarted = false;
    }

    public boolean isParkingStarted() {
        return parkingStarted;
    }

    @Override
    public void onBackwardEnd() {

    }

    @Override
    public void onOrderFailed() {
        parkingStarted = false;
        if (AppData.autoGps) {
            gps.start(null);
        }
        pulseAnimation.stepBackward();
    }

    @Override
    public void onSmsError(String text, boolean forceStart) {
        // With forceStart set and parking already started, the session is shown as a transaction
        // stamped with the device time, then the error is still reported.
        if (forceStart) {
            if(parkingStarted){
                Transaction transaction = Transaction.createFromOrder(order, System.currentTimeMillis());
                parkingSelector.onResult(203, transaction);
            }else{
                stopParking();
            }
        } else {
            stopParking();
        }
        FinishDialog.showFinishable(getContext(), text, false);
        stopWait();
    }

    @Override
    public void onTimeChanged(long start) {
        if(parkingStarted){
            Transaction transaction = Transaction.createFromOrder(order, start);
            parkingSelector.onResult(203, transaction);
            stopWait();
        }
    }
}
