/*
 * Drives an hour wheel and a minute wheel that pick a parking duration ending no later than a stop
 * time of day. setup clones the base time, works out the whole hours and leftover minute steps
 * left before the stop, and builds both wheels. Each wheel move comes back through onWheelMoved,
 * which rebuilds the minute range when the hour reaches its first or last value. It then calls
 * refreshWheels, which rebuilds any wheel whose limit changed and recalculates the end instant,
 * clamps it to the stop and passes it to the listener. Static fields carry the last choice between
 * instances, and setup must run before any method that uses the wheels or the base time.
 */
package lt.renvobex.mcity.palanga.TimePicker;

import android.app.Activity;
import android.content.Context;
import android.widget.ViewSwitcher;

import kankan.wheel.widget.adapters.NumericWheelAdapter;
import syrelix.Parking.R;

import java.util.Calendar;

import lt.renvobex.mcity.palanga.mainscreen.TimePickerWindow;
import lt.renvobex.mcity.palanga.model.TimeOfDay;

public class TimePickerController implements WheelMovedListener {

	/**
	 * Shared by every instance: the last saved hour value and minute step, written by
	 * saveSelection and scrolled back to later.
	 */
	public static int savedHour = 0;
	public static int savedMinute = 1;
	/**
	 * Current wheel positions, also static, so a new setup opens the wheels where the previous
	 * controller left them.
	 */
	public static int hourIndex = 0;
	public static int minuteIndex = 1;
	private DateChangeListener selectionListener;
	/**
	 * Minutes per minute-wheel step; it must be non-zero, and 60 / minuteInterval steps make one
	 * hour.
	 */
	private int minuteInterval;
	private WheelPosition positionState;
	private MyWheelView minuteWheel;
	private MyWheelView hourWheel;
	private Calendar selectedTime;
	private Calendar baseTime;
	private long durationSeconds;
	Context context;
	TimeOfDay endTime;
	/**
	 * Whole hours left before the stop, and extra steps past the last whole hour; both are zero
	 * once the stop has passed.
	 */
	private int fullHours;
	private int remainderIntervals;
	private Boolean isInversedTime;
	/**
	 * While set, refreshWheels skips recalculating; the hour wheel's next move triggers the saved
	 * minute scroll and clears it.
	 */
	private boolean pendingMinuteScroll;

	public TimePickerController(Context context, TimeOfDay stopTime,
			int initIncremetTimeMinutes, Boolean isInversedTime) {
		this.context = context;
		this.endTime = stopTime;
		this.minuteInterval = initIncremetTimeMinutes;
		this.isInversedTime = isInversedTime;
	}

	public void resetDefaults() {
		savedHour = 0;
		savedMinute = 1;
		hourIndex = 0;
		minuteIndex = 1;
		hourWheel.setCurrentItem(savedHour);
		minuteWheel.setCurrentItem(savedMinute);
		hourWheel.refresh();
	}

	public void setSelectionListener(DateChangeListener l) {
		this.selectionListener = l;
	}

	public void setBaseTimeMillis(long l) {
		baseTime.setTimeInMillis(l);
	}

	public long getDurationSeconds() {
		return this.durationSeconds;
	}

	public synchronized void setup(Activity activity, Calendar baseTime) {

		this.baseTime = (Calendar) baseTime.clone();
		selectedTime = (Calendar) baseTime.clone();

		recomputeAvailability();

		// LAST is tested first, so with no whole hour left (fullHours 0) a saved hour 0 gets the
		// LAST range, whose minimum is one step.
		if (fullHours == savedHour) {
			// Hours maxed out, next wheel - minutes
			positionState = WheelPosition.LAST;
		} else if (savedHour == 0) {
			positionState = WheelPosition.FIRST;
		} else {
			positionState = WheelPosition.NORMAL;
		}
		setupHourWheel(activity, hourIndex);

		setupMinuteWheel(activity, positionState, minuteIndex);

		recalculateSelection();
	}

	public void setSwitcherVisible(boolean isVisible) {
		// The context must be an Activity; child 0 means visible and child 1 hidden, and the child
		// is only switched when it differs.
		ViewSwitcher switcher = (ViewSwitcher) ((Activity) context)
				.findViewById(R.id.time_view_switcher);

		if (isVisible) {
			if (switcher.getDisplayedChild() != 0) {
				switcher.setDisplayedChild(0);
			}
		} else {
			if (switcher.getDisplayedChild() != 1) {
				switcher.setDisplayedChild(1);
			}
		}
	}

	/**
	 * Restores a saved choice in two steps: the hour scroll is posted to run later, and the move
	 * it causes makes onWheelMoved scroll the minutes. Without an hour wheel nothing scrolls, but
	 * the flag stays set.
	 */
	public void scheduleHourScroll() {
		this.pendingMinuteScroll = true;
		if (hourWheel != null) {
			hourWheel.post(new Runnable() {

				@Override
				public void run() {

					hourWheel
							.scroll(
									savedHour
											- hourIndex,
									300);
				}
			});
		}
	}

	private void recalculateSelection() {

		if (hourWheel == null || minuteWheel == null) {
			return;
		}

		// Example with 15-minute steps: hour 2 and step 3 give 2 * 60 + 3 * 15 = 165.
		durationSeconds = (hourWheel.selectedValue * 60 + minuteWheel.selectedValue
				* minuteInterval);

		// Hours and minutes are added as field values, and a lenient Calendar carries the
		// overflow: 19:50 plus step 2 of 15 gives minute 80, read as 20:20.
		selectedTime.setTimeInMillis(baseTime.getTimeInMillis());
		selectedTime.set(Calendar.HOUR_OF_DAY,
				baseTime.get(Calendar.HOUR_OF_DAY) + hourWheel.selectedValue);
		selectedTime.set(Calendar.MINUTE,
				baseTime.get(Calendar.MINUTE) + minuteWheel.selectedValue
						* minuteInterval);
		selectedTime.set(Calendar.SECOND, baseTime.get(Calendar.SECOND));

		clampToStopTime(selectedTime);

		if (selectionListener != null && TimePickerWindow.mode == TimePickerWindow.Mode.HOURS) {
			selectionListener.onDateChanged(selectedTime);
		}
	}

	/**
	 * Builds the zone stop instant on the base day, or the next day when the paid period crosses
	 * midnight and today's stop has passed. A selection past it is pulled back to the stop hour and minute only when its
	 * time of day is at or past the stop time.
	 */
	private void clampToStopTime(Calendar selectionTime) {

		Calendar stop = (Calendar) baseTime.clone();
		if (isInversedTime && TimePickerUtils.toSeconds(baseTime.get(Calendar.HOUR_OF_DAY), baseTime.get(Calendar.MINUTE)) >= TimePickerUtils.toSeconds(endTime.hours, endTime.minutes)) {
			stop.add(Calendar.DAY_OF_MONTH, 1);
		}
		stop.set(Calendar.HOUR_OF_DAY, endTime.hours);
		stop.set(Calendar.MINUTE, endTime.minutes);
		stop.set(Calendar.SECOND, 0);

		// Example: with stop 20:00 and base 19:30, a selection of 20:15 is past the stop and at or
		// after 20:00 in time of day, so it becomes 20:00. A selection on the next day at 01:00 is
		// also past the stop but earlier in the day, so it stays.
		int mayAdd = (int) (stop.getTimeInMillis() - selectionTime
				.getTimeInMillis());
		if (mayAdd < 0) {
			if (TimePickerUtils.toSeconds(selectionTime.get(Calendar.HOUR_OF_DAY), selectionTime.get(Calendar.MINUTE))
					>= TimePickerUtils.toSeconds(endTime.hours, endTime.minutes)) {
				selectionTime.set(Calendar.HOUR_OF_DAY, endTime.hours);
				selectionTime.set(Calendar.MINUTE, endTime.minutes);
				selectionTime.set(Calendar.SECOND, 0);
				selectionTime.set(Calendar.MILLISECOND, 0);
			}
		}
	}

	/**
	 * Seconds from the base time to the zone stop; zero or negative once the stop has passed.
	 * Next-day stop is used for zones spanning midnight once today's stop has passed.
	 */
	public int getSecondsUntilStop() {

		// Example: for a zone ending 06:00 that crosses midnight, with base 22:00, the stop is
		// tomorrow 06:00, 28800 seconds away. A zone ending 20:00 with base 19:30 gives 1800.
		Calendar activeDay = (Calendar) baseTime.clone();
		if (isInversedTime && TimePickerUtils.toSeconds(baseTime.get(Calendar.HOUR_OF_DAY), baseTime.get(Calendar.MINUTE)) >= TimePickerUtils.toSeconds(endTime.hours, endTime.minutes)) {
			activeDay.add(Calendar.DAY_OF_MONTH, 1);
		}
		activeDay.set(Calendar.HOUR_OF_DAY, endTime.hours);
		activeDay.set(Calendar.MINUTE, endTime.minutes);
		activeDay.set(Calendar.SECOND, 0);
		activeDay.set(Calendar.MILLISECOND, 0);

		return (int) (activeDay.getTimeInMillis() - baseTime
				.getTimeInMillis()) / 1000;
	}

	public void recomputeAvailability() {
		int secondsLeft = getSecondsUntilStop();

		if (secondsLeft <= 0) {
			fullHours = 0;
			remainderIntervals = 0;
		} else {
			// Example with 15-minute steps: 5000 seconds is 5 steps of 900 plus 500, rounded up to
			// 6. With 4 steps per hour that gives fullHours 1 and remainderIntervals 2.
			int intervalsTotal = secondsLeft / (minuteInterval * 60);
			if (secondsLeft % (minuteInterval * 60) != 0) {
				intervalsTotal++; // Always round up a partial interval
			}

			int intervalsInFull = 60 / minuteInterval;

			fullHours = intervalsTotal / intervalsInFull;
			remainderIntervals = intervalsTotal - (fullHours * intervalsInFull);
		}
	}

	public void refreshWheels() {

		int oldMaxHours = fullHours;
		int oldLastMinute = remainderIntervals;
		recomputeAvailability();

		if (oldMaxHours != fullHours) {

			// The selected hour is lowered by one at most before the wheel is rebuilt at that
			// position.
			if (hourWheel.selectedValue > fullHours) {
				// hour is too far! move one closer.
				hourWheel.selectedValue--;
			}

			setupHourWheel((Activity) context, hourWheel.selectedValue);
		}

		if (oldLastMinute != remainderIntervals) {

			setupMinuteWheel((Activity) context, positionState, minuteWheel.selectedValue);
		}

		// skipped while a restored minute scroll is still pending
		if (!pendingMinuteScroll)
			recalculateSelection();
	}

	private void setupHourWheel(Activity activity, int pos) {
		hourWheel = (MyWheelView) activity.findViewById(R.id.time_duration_hour);
		if (hourWheel != null) {
			String pattern = "%d";

			NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, 0,
					fullHours,  pattern, isInversedTime,false);
					hourAdapter.setItemResource(R.layout.wheel_text_item_hour);
					hourAdapter.setItemTextResource(R.id.text);

			hourWheel.setViewAdapter(hourAdapter);
		    hourWheel.setOnWheelMovedListener(this);

			hourWheel.setCurrentItem(pos);
		}
	}

	private void setupMinuteWheel(Activity activity, WheelPosition state, int pos) {
		minuteWheel = (MyWheelView) activity
				.findViewById(R.id.time_duration_mins);
		if (minuteWheel != null) {
			minuteWheel.setOnWheelMovedListener(this);
			minuteWheel.setDialogEnabled(false);

			// Default range covers steps 0 to one full hour of a normal hour.
			int minValue = 0, maxValue = 60 / minuteInterval;

			// Hour 0 needs at least one step, so a zero duration cannot be picked; position 0 is
			// lifted to 1.
			if (state == WheelPosition.FIRST) {
				minValue = 1;
				maxValue = 60 / minuteInterval;
				if (pos == 0){
					pos = minValue;
				}
			}

			// On the last hour the range ends at the leftover steps, and it starts at 1 when no
			// whole hour exists. Example, 15-minute steps with 2 left: steps 0 to 2.
			if (state == WheelPosition.LAST) {

				minValue = (fullHours == 0 ? 1 : 0);
			
				maxValue = remainderIntervals;
				
				
				if (pos > maxValue){
					pos = maxValue;
				}	
				else if (pos < minValue){
					pos = minValue;
				}
			}

			minuteWheel.setMinValue(minValue);
			minuteWheel.setMaxValue(maxValue);
			minuteWheel.setViewAdapter(createMinuteAdapter(minValue, maxValue));

			minuteWheel.setCurrentItem(pos);
			minuteIndex = pos;
		}
	}

	// Position of the given hour within the available range
	private WheelPosition getPositionFor(int val) {
		return (val == fullHours ? WheelPosition.LAST
				: (val == 0 ? WheelPosition.FIRST : WheelPosition.NORMAL));
	}

	private enum WheelPosition {
		FIRST, NORMAL, LAST;
	}

	private NumericWheelAdapter createMinuteAdapter(int start, int maxRes) {
		String pattern = "%02d";

		NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(context, 0,
				(maxRes + 1) * minuteInterval, start, maxRes, pattern,
				minuteInterval, isInversedTime,false);
				minuteAdapter.setItemResource(R.layout.wheel_text_item_minute);
				minuteAdapter.setItemTextResource(R.id.text);

		return minuteAdapter;
	}

	public long getSelectedTimeMillis() {

		return selectedTime.getTimeInMillis();
	}

	public void saveSelection() {
		// Kept in statics so a later controller can scroll back to this choice.
		savedHour = hourWheel.selectedValue;
		savedMinute = minuteWheel.selectedValue;
	}

	@Override
	public void onWheelMoved(MyWheelView wheel) {

		if (wheel == hourWheel) {
			hourIndex = wheel.selectedValue;
			// The minute range is rebuilt only when the hour enters or leaves its first or last
			// value, and the current minute is kept as the position.
			if (positionState != getPositionFor(hourWheel.selectedValue)) {
				positionState = getPositionFor(hourWheel.selectedValue);
				setupMinuteWheel((Activity) context, positionState, minuteWheel.selectedValue);
			}
			// we just restored hour, now scroll minute
			if(pendingMinuteScroll) {
				if (minuteWheel != null) {
					minuteWheel.scroll(savedMinute - minuteIndex, 300);
				}
				pendingMinuteScroll = false;
			}
		} else {
			minuteIndex = wheel.selectedValue;
		}

		refreshWheels();
	}
}
