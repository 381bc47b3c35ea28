/*
 * Lets the user move a parking order's start, either by a duration on the hour wheels or by a
 * later date on the date wheels, then sends the new time to the running transaction. The
 * constructor compares the order's zone with the static last zone to decide whether the wheels are
 * reset or scrolled back to saved picks. onAttached builds both pickers from the order's zone,
 * picks the starting tab and registers for service ticks, which onTick uses to keep the hours tab
 * in step with the clock. confirm writes the choice into the order and calls updateTransactionTime
 * with this window as callback; a delayed handler message and a touch-eating overlay cover the
 * wait until onResult or onError clears both.
 */
package lt.renvobex.mcity.palanga.mainscreen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import syrelix.Parking.MainActivity;
import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import java.util.Calendar;

import lt.renvobex.mcity.palanga.TimePicker.DateChangeListener;
import lt.renvobex.mcity.palanga.TimePicker.DateTimePicker;
import lt.renvobex.mcity.palanga.TimePicker.TimePickerController;
import lt.renvobex.mcity.palanga.TimePicker.TimePickerUtils;
import lt.renvobex.mcity.palanga.config.StaticData;
import lt.renvobex.mcity.palanga.dialogs.FinishDialog;
import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.model.Timer2;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.transaction.Transaction;
import lt.renvobex.mcity.palanga.transaction.TransactionCallback;
import lt.renvobex.mcity.palanga.service.CounterService;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.slider.SlideWindow;
import lt.renvobex.mcity.palanga.util.Logger;

/**
 * Time and date picker fragment.
 */
public class TimePickerWindow extends SlideWindow implements DateChangeListener, TransactionCallback, Timer2.TimeListener {

    /**
     * Both pickers are built in onAttached only when the order has a zone, and stay null
     * otherwise.
     */
    DateTimePicker datePicker;
    TimePickerController hourPicker;
    /**
     * Show the time and the weekday and date of whichever picker matches the current mode;
     * onAttached, setMode and onDateChanged keep them in step.
     */
    TextView timeText;
    TextView dateText;

    /**
     * Child 0 holds the hour wheels and child 1 the date wheels; setMode switches by these
     * indexes.
     */
    ViewSwitcher pickerSwitcher;
    Button hoursButton;
    Button dateButton;

    /**
     * Static, so it is shared by all instances; onAttached resets it to HOURS before chooseMode
     * picks the real starting tab.
     */
    public static Mode mode;
    /**
     * Holds the service timer value in the Vilnius time zone; onTick moves it to each new tick.
     */
    private Calendar calendar;
    private FrameLayout contentFrame;
    /**
     * Full-screen view that swallows every touch while a transaction update is pending; created on
     * first use and reused after that.
     */
    private View overlay;
    private ProgressDialog progressDialog;
    private MainListener listener;

    /*
    Global variable to store last selected Zone object.
     */
    private static Zone lastZone;
    /**
     * Whether the current service time lies within the zone's paid hours; set in onAttached and on
     * every tick, and it decides whether the hours tab can be used.
     */
    private boolean hoursAllowed;
    private ParkingSession order;
    public enum Mode {HOURS, DATE}

    // true when the order's zone differs from the one shown last time
    boolean orderChanged;
    /**
     * Initialize UI components of this fragment.
     *
     * @param context context
     * @param order parking order
     * @param contentLayout content layout id
     * @param listener main window listener
     */
    public TimePickerWindow(Context context, ParkingSession order, int contentLayout, MainListener listener) {
        super(context, contentLayout);
        this.listener = listener;
        this.order = order;
        // Any missing order, zone or id counts as a change, so the wheels are only scrolled back
        // to saved picks when the same zone id comes in as the one stored by the last destroyed
        // window.
        if (lastZone == null || order == null || lastZone.id == null || order.getZone() == null || order.getZone().id == null || !lastZone.id.equals(order.getZone().id)) {
            orderChanged = true;
        } else {
            orderChanged = false;
        }

        // The activity's root content frame, which is where the overlay is added and removed.
        contentFrame = (FrameLayout) getActivity().findViewById(android.R.id.content);
        progressDialog = new ProgressDialog(context);
        // Not cancelable, so the user cannot dismiss it while the update request is outstanding;
        // only onResult or onError cancels it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getResources().getString(R.string.message_default_loader));
    }

    private void showOverlay() {
        if (overlay == null) {
            View view = new View(getContext());
            // Returning true consumes every touch, blocking the screen below while the update
            // runs.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            overlay = view;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentFrame.addView(overlay, params);
    }

    private void hideOverlay() {
        contentFrame.removeView(overlay);
    }

    @Override
    public void onAttached() {
        super.onAttached();

        timeText = (TextView) findView(R.id.t_time_text);
        dateText = (TextView) findView(R.id.t_date_text);

        pickerSwitcher = (ViewSwitcher) findView(R.id.time_picker_switcher);
        hoursButton = (Button) findView(R.id.time_button_hours);
        dateButton = (Button) findView(R.id.time_button_date);

        // Set first so updateTabs can style the tabs before the zone is read; chooseMode overrides
        // it below.
        mode = Mode.HOURS;
        updateTabs();

        hoursButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getAnalytics().trackEvent("Autostop Advanced Screen", "Buttons", "Click", "Advanced Hour Time Button");
                setMode(Mode.HOURS);
            }
        });
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getAnalytics().trackEvent("Autostop Advanced Screen", "Buttons", "Click", "Advanced Day Time Button");
                setMode(Mode.DATE);
            }
        });

        findView(R.id.time_confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	confirm();
                MyApplication.getAnalytics().trackEvent("Autostop Advanced Screen", "Buttons", "Click", "Advanced Time Change");
            }
        });

        // Back hands control to the main listener rather than closing the window here.
        findView(R.id.t_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getAnalytics().trackEvent("Autostop Advanced Screen", "Buttons", "Click", "Back");
                listener.onTimeRequested();
            }
        });

        calendar = Calendar.getInstance();
        calendar.setTimeZone(TimePickerUtils.getVilniusTimeZone());
        // Uses the counter service's timer value, not the system clock, so the pickers start from
        // the same time the ticks report.
        calendar.setTimeInMillis(ServiceController.getService(getContext()).getTimerValue());

        if (order != null && order.getZone() != null) {
            Zone zone = order.getZone();
            // True when the zone's end hour is earlier than its start hour, e.g. start 22 and end
            // 6, meaning its paid hours run past midnight; both pickers are given this flag.
            Boolean invertResult = zone.endTime.hours < zone.startTime.hours;

            datePicker = new DateTimePicker(getContext(), zone.startTime, zone.endTime, zone.workdays, StaticData.maxDayLimit, zone.interval, invertResult);
            datePicker.setDateListener(this);
            hourPicker = new TimePickerController(getContext(), zone.endTime, zone.interval, invertResult);
            hourPicker.setSelectionListener(this);

            // Computed before chooseMode, which reads it to pick the tab.
            hoursAllowed = TimePickerUtils.isWithinZone(calendar.getTimeInMillis(), zone);
            hourPicker.setup((Activity) getContext(), calendar);
            datePicker.show((Activity) getContext(), calendar);
            chooseMode();
            if (mode == Mode.DATE) {
                // Opening straight on the date tab skips the switcher's first-view animation.
                pickerSwitcher.setAnimateFirstView(false);
            }
            // setMode only acts when the displayed child differs from the mode, so for HOURS on a
            // switcher already showing child 0 it changes nothing, which is why the labels are
            // also set explicitly below.
            setMode(mode);

            // if new order selected (orderChanged), reset its selections
            if (orderChanged) {
                // Posted to the view's queue so the wheel work runs after the current attach
                // finishes rather than inside it.
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        hourPicker.resetDefaults();
                        datePicker.restoreSelection();
                    }
                });
            } else { // else old order selected -> scroll wheel to its selections
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        hourPicker.scheduleHourScroll();
                        datePicker.scrollToSelection();
                    }
                });
            }

            // listen for timer ticks
            ServiceController.getService(getContext()).addTimerListener(this);
            // Hours-mode labels are shown only when hours are allowed; otherwise the date picker's
            // choice is displayed.
            if (hoursAllowed && mode == Mode.HOURS) {
                timeText.setText(TimePickerUtils.formatTime(hourPicker.getSelectedTimeMillis()));
                dateText.setText(TimePickerUtils.formatWeekday(getContext(), hourPicker.getSelectedTimeMillis()) + ", " + TimePickerUtils.formatDate(hourPicker.getSelectedTimeMillis()));
            } else {
                timeText.setText(TimePickerUtils.formatTime(datePicker.getSelectedTimeMillis()));
                dateText.setText(TimePickerUtils.formatWeekday(getContext(), datePicker.getSelectedTimeMillis()) + ", " + TimePickerUtils.formatDate(datePicker.getSelectedTimeMillis()));
            }
        } else {
            // Without an order zone there is nothing to pick, so the side panel and the window are
            // closed at once.
            listener.onSideClosed();
            listener.onWindowClosed();
        }
    }

    // choose mode at the opening of Advanced window
    private void chooseMode() {
        // Outside zone hours only the date tab is used; inside them an order already in duration
        // status 1001 reopens on hours, and any other status opens on dates.
        if (!hoursAllowed) {
            mode = TimePickerWindow.Mode.DATE;
        } else if (order.getStatus() == 1001) {
            mode = TimePickerWindow.Mode.HOURS;
        } else {
            mode = TimePickerWindow.Mode.DATE;
        }
    }

    @Override
    public void onDestroy() {
        // The zone is stored before teardown so the next window can tell whether the same zone is
        // reopened; with no order nothing was shown, so none is stored.
        lastZone = order != null ? order.getZone() : null;
        // Stops the tick callbacks so a destroyed window no longer reacts to them.
        ServiceController.getService(getContext()).removeTimerListener(this);
        super.onDestroy();
    }

    /**
     * Confirm new payment time which has
     * been selected in time picker.
     *
     */
    private void confirm() {

        // The same clock as the ticks, so the past-time check and the analytics offsets match what
        // the wheels show.
        CounterService service = ServiceController.getService(getContext());
        long currentTime = service.getTimerValue();

        if (MainActivity.online) {
            if (mode == Mode.DATE) {
                // remember the selected date
                datePicker.saveSelection();

                // A date not strictly later than now is rejected before the order is changed, e.g.
                // a pick equal to the current time is refused.
                if (datePicker.getSelectedTimeMillis() <= currentTime) {
                    FinishDialog.showFinishable(getContext(), getContext().getResources().getString(R.string.message_passed_time), false);
                    return;
                }

                // Status 1002 marks a dated start; since chooseMode reopens on hours only for
                // 1001, this order reopens on dates.
                order.setStatus(1002);
                order.setStartTime(datePicker.getSelectedTimeMillis());

                // autoAdjusted records whether paid time falls between now and the chosen start;
                // below it decides whether the transaction is updated at all.
                if (TimePickerUtils.hasPaidTimeBetween(currentTime, datePicker.getSelectedTimeMillis(), order.getZone())) {
                    order.setAutoAdjusted(true);
                } else {
                    order.setAutoAdjusted(false);
                }

                // Offset in whole seconds: a pick 90,000 ms ahead is sent as 90.
                MyApplication.getAnalytics().trackTimeChange("Autostop Advanced Screen", (int)((datePicker.getSelectedTimeMillis() - currentTime)/1000));

            } else {
                // remember the selected duration
                hourPicker.saveSelection();

                // Outside zone hours nothing is written to the order's start or duration;
                // autoAdjusted is cleared only for zones not crossing midnight, so for one that
                // does, the previous flag stands.
                if (hoursAllowed) {
                    order.setStatus(1001);
                    order.setStartTime(hourPicker.getSelectedTimeMillis());
                    order.setFixedTime(hourPicker.getDurationSeconds());
                    order.setAutoAdjusted(true);

                    MyApplication.getAnalytics().trackTimeChange("Autostop Advanced Screen", (int)((hourPicker.getSelectedTimeMillis() - currentTime)/1000));
                } else {
                    Zone zone = order.getZone();
                    Boolean invertResult = zone.endTime.hours < zone.startTime.hours;
                    if (!invertResult) { // zone does not span midnight
                        order.setAutoAdjusted(false);
                    }
                }




            }


            Transaction currentTransaction = service.getCurrentTransaction();

            if (currentTransaction != null) {
            	
            	// Only an auto-adjusted order sends an update; otherwise the user is told no time
            	// was selected and the window stays open.
            	if(order.getAutoAdjusted()){
            		service.updateTransactionTime(service.getCurrentTransaction().id, 
            									  order.getCurrentTimeSeconds(),
            									  this);
            		
                    // The loader appears only if no reply arrives within one second, because
                    // onResult and onError remove this pending message; the overlay blocks touches
                    // at once in the meantime.
                    handler.sendEmptyMessageDelayed(0, 1000);
                    showOverlay();
            	}else{
                    FinishDialog.showFinishable(getContext(), getContext().getResources().getString(R.string.message_no_time_selected), false);
            	}

            } else {
            	
                 // With no running transaction there is nothing to update, so the window just
                 // closes, keeping the order fields set above.
                 listener.onWindowClosed();
            }
        } else {
        	// Offline, the order is left untouched and the window closes before the error is
        	// shown.
        	listener.onWindowClosed();
            FinishDialog.showFinishable(getContext(), getContext().getResources().getString(R.string.error_no_internet), false);
        }
    }

    /**
     * Created with the default constructor, so it is bound to the looper of the thread building
     * the window; it only shows the loader for the delayed message from confirm.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            progressDialog.show();
            super.handleMessage(msg);
        }
    };

    @Override
    public void open() {
        // Each reopening recomputes the tab from the latest hoursAllowed and order status, then
        // scrolls the shown picker to its saved pick and resets or restores the hidden one.
        super.open();
        chooseMode();
        setMode(mode);
        if (mode == Mode.DATE) {
            hourPicker.resetDefaults();
            datePicker.scrollToSelection();
        } else {
            hourPicker.scheduleHourScroll();
            datePicker.restoreSelection();
        }
    }

    private void setMode(Mode state) {
        mode = state;

        // Acts only when the switcher shows the other child, so calling it with the current mode
        // leaves tabs and labels untouched.
        if (mode == Mode.HOURS && pickerSwitcher.getDisplayedChild() != 0) {
            pickerSwitcher.setDisplayedChild(0);
            updateTabs();

            if (hoursAllowed) {
                timeText.setText(TimePickerUtils.formatTime(hourPicker.getSelectedTimeMillis()));
                dateText.setText(TimePickerUtils.formatWeekday(getContext(), hourPicker.getSelectedTimeMillis()) + ", " + TimePickerUtils.formatDate(hourPicker.getSelectedTimeMillis()));
            } else {
                // The hours tab outside zone hours has no valid time, so the labels are blanked.
                timeText.setText("");
                dateText.setText("");
            }
        }

        if (mode == Mode.DATE && pickerSwitcher.getDisplayedChild() != 1) {
            pickerSwitcher.setDisplayedChild(1);
            updateTabs();
            timeText.setText(TimePickerUtils.formatTime(datePicker.getSelectedTimeMillis()));
            dateText.setText(TimePickerUtils.formatWeekday(getContext(), datePicker.getSelectedTimeMillis()) + ", " + TimePickerUtils.formatDate(datePicker.getSelectedTimeMillis()));
        }
    }

    private void updateTabs() {
        // The selected tab gets the blue text and the other one white.
        if (mode == Mode.HOURS) {
            hoursButton.setSelected(true);
            hoursButton.setTextColor(Color.parseColor("#2795fd"));
            dateButton.setSelected(false);
            dateButton.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            hoursButton.setSelected(false);
            hoursButton.setTextColor(Color.parseColor("#FFFFFF"));
            dateButton.setSelected(true);
            dateButton.setTextColor(Color.parseColor("#2795fd"));
        }
    }

    @Override
    public void onDateChanged(Calendar cal) {
        // In date mode, a pick on today's day switches to hours when now lies within zone hours,
        // or is shown only if today is a zone workday; a pick on any other day is shown directly.
        if (mode == Mode.DATE) {
            Calendar now = Calendar.getInstance(TimePickerUtils.getVilniusTimeZone());
            now.setTimeInMillis(ServiceController.getService(getContext()).getTimerValue());

            // Only the day of year is compared, not the year.
            if (now.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
                if (TimePickerUtils.isWithinZone(now.getTimeInMillis(), order.getZone())) {
                    // today is still within the zone's hours: switch to hours mode
                    setMode(Mode.HOURS);
                } else {
                    int dayOfWeek = TimePickerUtils.toWeekdayIndex(now.get(Calendar.DAY_OF_WEEK));
                    if (TimePickerUtils.containsDay(dayOfWeek, order.getZone().workdays)) {
                        timeText.setText(TimePickerUtils.formatTime(cal.getTimeInMillis()));
                        dateText.setText(TimePickerUtils.formatWeekday(getContext(), cal.getTimeInMillis()) + ", " + TimePickerUtils.formatDate(cal.getTimeInMillis()));
                    }
                }
            } else {
                timeText.setText(TimePickerUtils.formatTime(cal.getTimeInMillis()));
                dateText.setText(TimePickerUtils.formatWeekday(getContext(), cal.getTimeInMillis()) + ", " + TimePickerUtils.formatDate(cal.getTimeInMillis()));
            }

        }

        // Also reached right after the switch to hours above, since mode is then HOURS, so the
        // labels end up showing cal.
        if (mode == Mode.HOURS) {
            timeText.setText(TimePickerUtils.formatTime(cal.getTimeInMillis()));
            dateText.setText(TimePickerUtils.formatWeekday(getContext(), cal.getTimeInMillis()) + ", " + TimePickerUtils.formatDate(cal.getTimeInMillis()));
        }

    }

    /**
     * Time tick listener.
     *
     * @param time new time
     */
    @Override
    public void onTick(long time) {
        // Losing the order or its zone closes the window, as in onAttached.
        if (order != null && order.getZone() != null) {
            calendar.setTimeInMillis(time);
            Zone zone = order.getZone();

            // Re-evaluated every tick so the hours switcher hides as soon as the clock leaves zone
            // hours.
            hoursAllowed = TimePickerUtils.isWithinZone(time, zone);
            hourPicker.setSwitcherVisible(hoursAllowed);

            // The hour wheels are rebased to the new time only while they are shown and usable, so
            // their offsets stay counted from now.
            if (mode == Mode.HOURS && hoursAllowed) {
                hourPicker.setBaseTimeMillis(time);
                hourPicker.refreshWheels();
            }
        } else {
            listener.onSideClosed();
            listener.onWindowClosed();
        }
    }

    /**
     * Transaction result callback.
     *
     * @param action action
     * @param transaction transaction
     */
    @Override
    public void onResult(int action, Transaction transaction) {
        // Drops the pending delayed show message, so the loader never pops up after a reply that
        // came within a second.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }

        hideOverlay();

        // Only action 205 is forwarded; results of other actions just clear the wait state.
        if (action == 205) {
            if (listener != null) {
                listener.onTransactionDeleted(transaction);
            } else {
                Logger.error("TimePickerSimpleWindow", "MainWindowListener is null!");
            }
        }
    }

    /**
     * Transaction error callback.
     *
     * @param action action
     * @param message error message
     * @param code error code
     */
    @Override
    public void onError(int action, String message, String code) {
        // Same cleanup as onResult, so the screen unblocks whether the update succeeds or fails.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }

        hideOverlay();

        // Only errors for action 205 are shown to the user.
        if (action == 205) {
            FinishDialog.showFinishable(getContext(), message, false);
        }
    }
}
