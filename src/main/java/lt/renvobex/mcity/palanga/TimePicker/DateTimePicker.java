/*
 * Drives three wheels in an activity layout (day offset from a base date, hour, and minute step)
 * and turns their positions into a Calendar that is reported to a DateChangeListener. The hours
 * allowed depend on whether the selected day is a work day. The minute steps allowed depend on
 * whether the hour is the first, last, another or an invalid hour of the working period, so moving
 * the day or hour wheel rebuilds the wheels after it. The selection lives in static fields, so it
 * outlives one picker and seeds the next show. restoreSelection, saveSelection and
 * scrollToSelection use the wheels that show finds.
 */
package lt.renvobex.mcity.palanga.TimePicker;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import syrelix.Parking.R;

import java.util.Calendar;

import lt.renvobex.mcity.palanga.model.TimeOfDay;
import lt.renvobex.mcity.palanga.mainscreen.TimePickerWindow;
import lt.renvobex.mcity.palanga.util.Logger;

public class DateTimePicker implements WheelMovedListener {

    /**
     * Static and shared by all pickers; show builds the wheels from these. -1 for hour and minute
     * means nothing has been chosen yet.
     */
    private static int selectedDayIndex = 0;
    private static int selectedHour = -1;
    private static int selectedMinuteIndex = -1;
    /**
     * Target indices for scrollToSelection, written by saveSelection or restoreSelection.
     */
    private static int savedDayIndex;
    private static int savedHourIndex;
    private static int savedMinuteIndex;

    /**
     * Copy of the date passed to show; day index 0 is this date and every other day is an offset
     * from it.
     */
    private Calendar baseCalendar;

    /**
     * Weekday indices, as TimePickerUtils.toWeekdayIndex maps them, on which the working hours
     * apply.
     */
    private int[] workDays;
    private TimeOfDay startTime;
    private TimeOfDay endTime;
    /**
     * Minute steps in one hour, e.g. 4 for a 15-minute interval.
     */
    private int minuteSteps;
    private int minuteInterval;
    private int daysCount;
    /**
     * Added to every minute value; comes from TimePickerUtils.minutesModulo of the start minutes
     * and the interval.
     */
    private int minuteOffset;

    /**
     * Whether the selected day is a work day; compared on each day change to decide whether the
     * hour wheel must be rebuilt.
     */
    private boolean isWorkDay;
    /**
     * When true, the valid hours run from the start hour past midnight to the end hour.
     */
    private Boolean isInversedTime;

    private MyWheelView dayWheel;
    private MyWheelView hourWheel;
    private MyWheelView minuteWheel;

    /**
     * Set by scrollToSelection so that the next day or hour move also scrolls the minute wheel.
     */
    private boolean pendingScroll;

    private Calendar selectedCalendar;
    private DateChangeListener dateListener;

    /**
     * Where the selected hour falls in the working period; this decides the minute range.
     */
    private enum WheelPosition {
        FIRST, NORMAL, LAST, INVALID;
    }

    private WheelPosition position = WheelPosition.FIRST;

    Context context;

    public DateTimePicker(Context context, TimeOfDay startTime, TimeOfDay endTime, int[] workDays, int daysCount, int minuteInterval, Boolean isInversedTime) {

        this.context = context;
        this.startTime = startTime;
        this.endTime = endTime;
        this.workDays = workDays;
        this.daysCount = daysCount;
        this.minuteInterval = minuteInterval;
        // A minuteInterval of 0 throws ArithmeticException here.
        this.minuteSteps = 60 / this.minuteInterval;
        this.minuteOffset = TimePickerUtils.minutesModulo(startTime.minutes, minuteInterval);
        this.isInversedTime = isInversedTime;
    }

    public void setDateListener(DateChangeListener dateListener) {
        this.dateListener = dateListener;
    }


    public void show(Activity activity, Calendar calendar) {

        // Cloned so later changes to the caller's calendar do not move the picker's base date.
        this.baseCalendar = (Calendar) calendar.clone();

        try {
            // Judged for the day the static selection left by the previous use points at.
            Calendar selectedDay = (Calendar) baseCalendar.clone();
            selectedDay.add(Calendar.DAY_OF_YEAR, selectedDayIndex);
            isWorkDay = TimePickerUtils.containsDay(TimePickerUtils.toWeekdayIndex(selectedDay.get(Calendar.DAY_OF_WEEK)), workDays);
            // A selectedHour of -1 from a first use counts as FIRST.
            position = positionForHour(selectedHour);
            setupDayWheel(activity);
            setupHourWheel(activity);
            setupMinuteWheel(activity, position, selectedMinuteIndex);

            // Builds selectedCalendar from the wheels, which getSelectedTimeMillis needs.
            updateSelection();
        } catch (Exception e) {
            e.printStackTrace();
            // Errors go to ACRA instead of reaching the caller.
            org.acra.ACRA.getErrorReporter().handleException(e);
        }
    }

    /**
     * Resets the selection to the first bookable day at the start hour with minute index 1, and
     * makes that the saved target as well.
     */
    public void restoreSelection() {
        selectedDayIndex = computeInitialDayIndex();
        selectedHour = startTime.hours;

        savedDayIndex = selectedDayIndex;
        savedHourIndex = selectedHour;
        // Index 1 is the first allowed step at the start hour when the start minutes are 0,
        // because the FIRST range then begins at 1.
        savedMinuteIndex = 1;

        dayWheel.setCurrentItem(selectedDayIndex);
        hourWheel.setCurrentItem(selectedHour);

        // Set directly as the start hour's position, without rebuilding the minute wheel.
        position = WheelPosition.FIRST;

        minuteWheel.setCurrentItem(1);
        // Redraws the day and hour wheels after a short delay; errors there are ignored.
        dayWheel.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    dayWheel.refresh();
                    hourWheel.refresh();
                } catch (Exception ignored) {
                }
            }
        }, 200);
    }

    /**
     * Returns today (0) only on a work day while the clock is still before the start time,
     * otherwise tomorrow (1). E.g. with a start of 08:30, 08:29 gives 0, 08:30 or 09:00 gives 1,
     * and any non-work day gives 1.
     */
    private int computeInitialDayIndex() {

        int index = 0;
        if (TimePickerUtils.containsDay(TimePickerUtils.toWeekdayIndex(baseCalendar.get(Calendar.DAY_OF_WEEK)), workDays)) {
            if (baseCalendar.get(Calendar.HOUR_OF_DAY) >= startTime.hours) {
                if (baseCalendar.get(Calendar.HOUR_OF_DAY) != startTime.hours || baseCalendar.get(Calendar.MINUTE) >= startTime.minutes) {
                    index = 1;
                }
            }
        } else {
            index = 1;
        }
        return index;
    }

    private void setupDayWheel(Activity activity) {

        dayWheel = (MyWheelView) activity.findViewById(R.id.day);

        // A layout without this wheel leaves it null, and updateSelection then does nothing.
        if (dayWheel == null) return;

        DayWheelAdapter dayAdapterTime = new DayWheelAdapter(context);
        dayWheel.setViewAdapter(dayAdapterTime);
        dayWheel.setOnWheelMovedListener(this);

        dayWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                try {
                    boolean checkTodaySelection = false;
                    // Today may stay selected only while its working period has not begun.
                    boolean isToday = baseCalendar.get(Calendar.DAY_OF_YEAR) == selectedCalendar.get(Calendar.DAY_OF_YEAR);

                    if (isToday) {
                        // dabartinės dienos pasirinkimas
                        if (baseCalendar.get(Calendar.HOUR_OF_DAY) < startTime.hours) {
                            checkTodaySelection = true;
                        } else if (baseCalendar.get(Calendar.HOUR_OF_DAY) == startTime.hours && baseCalendar.get(Calendar.MINUTE) < startTime.minutes) {
                            checkTodaySelection = true;
                        }
                    }

                    // Otherwise the wheel must leave today: selectedValue is moved by hand and
                    // updateSelection re-run until another day results, then the summed offset is
                    // animated.
                    if (!checkTodaySelection) {

                        int offset = 0;
                        // Steps away from today against the scroll direction until another day is
                        // selected; a wheel that has not moved yet steps forward.
                        int step = dayWheel.direction > 0 ? -1 : 1;
                        while (selectedCalendar.get(Calendar.DAY_OF_YEAR) == baseCalendar.get(Calendar.DAY_OF_YEAR)) {
                            offset += step;
                            dayWheel.selectedValue += step;
                            updateSelection();
                        }
                        // offset stays 0 when another day was already selected.
                        dayWheel.scroll(offset, 200);
                    }

                    boolean isNewDayWorkDay = TimePickerUtils.containsDay(TimePickerUtils.toWeekdayIndex(selectedCalendar.get(Calendar.DAY_OF_WEEK)), workDays);

                    // A switch between work and non-work day changes the hour limits, so the hour
                    // wheel is rebuilt, then the minute wheel for the new hour position, keeping
                    // the minute index.
                    if (isWorkDay != isNewDayWorkDay) {
                        isWorkDay = isNewDayWorkDay;
                        setupHourWheel(activity);
                        position = positionForHour(hourWheel.selectedValue);
                        setupMinuteWheel(activity, position, minuteWheel.selectedValue);
                    }
                } catch (Exception ex) {
                    Logger.error("DateTimePicker", ex.getStackTrace().toString());
                }
            }
        });

        dayWheel.setCurrentItem(selectedDayIndex);
    }

    private void setupHourWheel(Activity activity) {

        hourWheel = (MyWheelView) activity.findViewById(R.id.hour);

        if (hourWheel == null) return;

        hourWheel.setOnWheelMovedListener(this);

        NumericWheelAdapter hourAdapter;

        // On work days the adapter gets the start and end hours as its limits; otherwise it gets
        // -1 for both.
        if (isWorkDay) {
            hourAdapter = new NumericWheelAdapter(context, 0, 23, startTime.hours, endTime.hours, "%02d", 1, isInversedTime, true);
        } else {
            hourAdapter = new NumericWheelAdapter(context, 0, 23, -1, -1, "%02d", 1, isInversedTime, true);
        }
        hourAdapter.setItemResource(R.layout.wheel_text_item);
        hourAdapter.setItemTextResource(R.id.text);

        hourWheel.setViewAdapter(hourAdapter);
        // The item index equals the hour, since the wheel runs from 0 to 23.
        hourWheel.setCurrentItem(selectedHour);
    }

    private void setupMinuteWheel(Activity activity, WheelPosition hourPositon, int currentValue) {

        minuteWheel = (MyWheelView) activity.findViewById(R.id.mins);

        if (minuteWheel == null) return;

        minuteWheel.setOnWheelMovedListener(this);

        // Limits are step indices, not minutes; a NORMAL hour allows 0 to minuteSteps.
        int minValue = 0;
        int maxValue = minuteSteps;

        // -1 for both limits marks an hour outside the working period.
        if (hourPositon == WheelPosition.INVALID) {
            minValue = -1;
            maxValue = -1;
        }
        else if (hourPositon == WheelPosition.FIRST) {
            // At the start hour the start minute itself is excluded; e.g. with a start of 08:00, a
            // 15-minute interval and offset 0, the range begins at step 1, 08:15.
            if (startTime.minutes == 0) {
                minValue = 1;
                maxValue = minuteSteps;
            } else {
                minValue = TimePickerUtils.countIntervals(startTime.minutes, minuteInterval) + 1;
                maxValue = minuteSteps;
            }
        }
        else if (hourPositon == WheelPosition.LAST) {
            // At the end hour only steps up to the end minutes are allowed; an end at minute 0
            // leaves only step 0, the end time itself.
            if (endTime.minutes == 0) {
                minValue = 0;
                maxValue = 0;
            } else {
                minValue = 0;
                maxValue = TimePickerUtils.countIntervals(endTime.minutes, minuteInterval);
            }
        }

        // Recorded before the adapter changes, so the minute distance in scrollToSelection is
        // measured from this index.
        selectedMinuteIndex = currentValue;
        minuteWheel.setViewAdapter(createMinuteAdapter(minValue, maxValue));
        minuteWheel.setCurrentItem(currentValue);
    }

    private NumericWheelAdapter createMinuteAdapter(int minValue, int maxValue) {

        NumericWheelAdapter minAdapter = new NumericWheelAdapter(context, minuteOffset, 59, minValue, maxValue, "%02d", minuteInterval, isInversedTime, false);
        minAdapter.setItemResource(R.layout.wheel_text_item);
        minAdapter.setItemTextResource(R.id.text);
        return minAdapter;
    }

    public long getSelectedTimeMillis() {
        // Valid only after updateSelection has run; before that selectedCalendar is null.
        return selectedCalendar.getTimeInMillis();
    }

    public void saveSelection() {
        // Stores the live wheel indices as the target that a later scrollToSelection returns to.
        savedDayIndex = dayWheel.selectedValue;
        savedHourIndex = hourWheel.selectedValue;
        savedMinuteIndex = minuteWheel.selectedValue;
    }

    public void scrollToSelection() {
        // The minute wheel is scrolled later, from onWheelMoved, because the hour scroll may first
        // change its range.
        pendingScroll = true;
        dayWheel.post(new Runnable() {
            @Override
            public void run() {
                // Scrolls by the distance from the current static selection to the saved one; e.g.
                // a saved hour of 14 with hour 9 selected scrolls 5 items.
                dayWheel.scroll(savedDayIndex - selectedDayIndex, 300);
                hourWheel.scroll(savedHourIndex - selectedHour, 500);
            }
        });
    }

    @Override
    public void onWheelMoved(MyWheelView wheel) {

        try {

            // Day and hour moves can change the hour's position in the working period; the minute
            // wheel is rebuilt only when that position actually changes.
            if (wheel.equals(hourWheel) || wheel.equals(dayWheel)) {
                if (position != positionForHour(hourWheel.selectedValue)) {
                    position = positionForHour(hourWheel.selectedValue);
                    setupMinuteWheel((Activity) context, position, minuteWheel.selectedValue);
                }
                if (pendingScroll) {
                    minuteWheel.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Posted so it runs after the minute wheel has been rebuilt.
                                minuteWheel.scroll(savedMinuteIndex - selectedMinuteIndex, 500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    // Cleared at once, so only the first day or hour move after scrollToSelection
                    // scrolls the minutes.
                    pendingScroll = false;
                }
            }
            // Runs after every wheel move, minute moves included.
            updateSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private WheelPosition positionForHour(int hour) {

        // -1 means no hour has been chosen yet and is treated like the start hour.
        if (hour == -1) {
            return WheelPosition.FIRST;
        }

        // For a period across midnight, e.g. a start of 20 and an end of 6, hours 7 to 19 are
        // INVALID.
        if (isInversedTime) {
            if ((hour > endTime.hours) && (hour < startTime.hours)) {
                return WheelPosition.INVALID;
            }

        } else if ((hour < startTime.hours) || (hour > endTime.hours) || (!isWorkDay)) {
            return WheelPosition.INVALID;
        }

        // When the start and end fall in the same hour, FIRST wins.
        if (hour == startTime.hours) {
            return WheelPosition.FIRST;
        }

        if (hour == endTime.hours) {
            return WheelPosition.LAST;
        }

        return WheelPosition.NORMAL;
    }

    private void updateSelection() throws Exception {

        if ((dayWheel == null) || ((hourWheel == null) || (minuteWheel == null))) {
            return;
        }

        selectedDayIndex = dayWheel.selectedValue;
        selectedHour = hourWheel.selectedValue;
        selectedMinuteIndex = minuteWheel.selectedValue;

        // Rebuilt from the base date on each call, so day offsets never accumulate.
        selectedCalendar = (Calendar) baseCalendar.clone();

        selectedCalendar.add(Calendar.DAY_OF_YEAR, selectedDayIndex);

        selectedCalendar.set(Calendar.HOUR_OF_DAY, selectedHour);
        // Step index times the interval plus the offset; e.g. index 2 with 15-minute steps and
        // offset 0 gives minute 30.
        selectedCalendar.set(Calendar.MINUTE, selectedMinuteIndex * minuteInterval + minuteOffset);
        selectedCalendar.set(Calendar.SECOND, 0);

        // Listeners hear of changes only while TimePickerWindow's static mode is DATE.
        if ((dateListener != null) && (TimePickerWindow.mode == TimePickerWindow.Mode.DATE)) {
            dateListener.onDateChanged(selectedCalendar);
        }
    }

    /**
     * Draws each day item itself: index 0 reads as the current day, and the others as month and
     * day of month, coloured by whether the working hours apply that day.
     */
    private class DayWheelAdapter extends AbstractWheelTextAdapter {

        protected DayWheelAdapter(Context context) {
            super(context, R.layout.time_day, 0);

            setItemTextResource(R.id.time2_monthday);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {

            Calendar calendar = (Calendar) baseCalendar.clone();

            calendar.add(Calendar.DAY_OF_YEAR, index);

            View view = super.getItem(index, cachedView, parent);

            TextView weekday = (TextView) view.findViewById(R.id.time2_weekday);
            if (index == 0) {
                // Today's item leaves the weekday blank.
                weekday.setText("");
            } else {
                weekday.setText(TimePickerUtils.getWeekdayShortName(context, TimePickerUtils.toWeekdayIndex(calendar.get(Calendar.DAY_OF_WEEK))));
            }

            TextView monthday = (TextView) view.findViewById(R.id.time2_monthday);
            if (index == 0) {
                monthday.setText(context.getResources().getString(R.string.t_current_day));

                if (!TimePickerUtils.containsDay(TimePickerUtils.toWeekdayIndex(calendar.get(Calendar.DAY_OF_WEEK)), workDays)) {
                    // Today is green, and translucent when it is not a work day.
                    monthday.setTextColor(Color.parseColor("#4040A120"));
                } else {
                    monthday.setTextColor(Color.parseColor("#40A120"));
                }
            } else {
                monthday.setText(String.format("%s %02d", TimePickerUtils.getMonthShortName(context, calendar.get(Calendar.MONTH)), calendar.get(Calendar.DAY_OF_MONTH)));

                if (!TimePickerUtils.containsDay(TimePickerUtils.toWeekdayIndex(calendar.get(Calendar.DAY_OF_WEEK)), workDays)) {
                    // Other non-work days are greyed out.
                    monthday.setTextColor(Color.parseColor("#50000000"));
                } else {
                    monthday.setTextColor(0xFF111111);
                }
            }

            return view;
        }

        @Override
        public int getItemsCount() {

            // Today plus daysCount following days.
            return daysCount + 1;
        }

        @Override
        protected CharSequence getItemText(int index) {

            // Empty because getItem sets both text views itself.
            return "";
        }
    }
}
