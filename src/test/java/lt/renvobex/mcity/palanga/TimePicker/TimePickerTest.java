/*
 * Robolectric tests of the parking time pickers on the window_time layout. They cover the
 * date-and-time wheel picker that offers only a zone's working hours and days, the duration picker
 * bounded by the zone's end, and the order-timing helpers. Times are built and formatted in
 * Europe/Vilnius. The main looper's clock is advanced so wheel scroll animations settle before the
 * selection is read, and row colours tell open times from closed ones.
 */
package lt.renvobex.mcity.palanga.TimePicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.service.ServiceController;
import syrelix.Parking.AppRun;
import syrelix.Parking.R;

@RunWith(RobolectricTestRunner.class)
public class TimePickerTest {

	private static final TimeZone VILNIUS = TimeZone.getTimeZone("Europe/Vilnius");
	/**
	 * Row text colours: opaque dark grey marks a time inside work hours, translucent black one
	 * outside them.
	 */
	private static final int OPEN = 0xFF111111;
	private static final int CLOSED = 0x50000000;
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.window_time);
	}

	@Test
	public void datePickerOffersWorkHoursAndGivesBackTheChosenTime() {
		// Wednesday 21:00, after the 8-20 zone closed: tomorrow's first slot is offered.
		DateTimePicker picker = openPicker(zone("8", "20", "1,2,3,4,5", "15"), at(2026, 11, 9, 21, 0));
		assertEquals("2026-12-10 08:15", selected(picker));
		// The hour row above the selection, 7, is outside work hours, and so is the minute row
		// above 15.
		assertEquals(CLOSED, rowColor(R.id.hour, -1));
		assertEquals(OPEN, rowColor(R.id.hour, 0));
		assertEquals(CLOSED, rowColor(R.id.mins, -1));

		// Three hour rows forward keep the minutes, so 08:15 becomes 11:15.
		wheel(R.id.hour).scroll(3, 300);
		idle(400);
		assertEquals("2026-12-10 11:15", selected(picker));
	}

	@Test
	public void datePickerSkipsSundayOutsideTheWorkDays() {
		// Sunday 07:00, with days 1 to 5, gives Monday 08:15.
		DateTimePicker picker = openPicker(zone("8", "20", "1,2,3,4,5", "15"), at(2026, 11, 13, 7, 0));
		assertEquals("2026-12-14 08:15", selected(picker));
	}

	@Test
	public void overnightDatePickerCrossesNewYear() {
		// Thursday 31 December 22:00, in a 20:00-06:00 zone open every day, gives 20:30 on New
		// Year's Day, a Friday.
		DateTimePicker picker = openPicker(zone("20", "6", "1,2,3,4,5,6,7", "30"), at(2026, 11, 31, 22, 0));
		assertEquals("2027-01-01 20:30", selected(picker));
		assertEquals("Fri", ((TextView) wheel(R.id.day).getChildAt(2).findViewById(R.id.time2_weekday)).getText());
		assertEquals(CLOSED, rowColor(R.id.hour, -1));

		// Seventeen rows back from 20 is 3, inside the overnight hours, so the row is open.
		wheel(R.id.hour).scroll(-17, 300);
		idle(400);
		assertEquals("2027-01-01 03:30", selected(picker));
		assertEquals(OPEN, rowColor(R.id.hour, 0));
	}

	@Test
	public void reopenedDatePickerStartsFromTheLastSelection() {
		Zone zone = zone("8", "20", "1,2,3,4,5", "15");
		// Opened at 07:00, this leaves today 08:15 selected.
		openPicker(zone, at(2026, 11, 9, 7, 0));
		// A new window's picker starts from the selection the last one left: today 08:15, gone by 09:00.
		DateTimePicker picker = reopenPicker(zone, at(2026, 11, 9, 9, 0));
		// At 09:00 that time is past, so scrolling to the selection lands on the next day's 08:15.
		picker.scrollToSelection();
		idle(1000);
		assertEquals("2026-12-10 08:15", selected(picker));

		// Now tomorrow 08:15 is left.
		picker = reopenPicker(zone, at(2026, 11, 9, 21, 0));
		assertEquals(OPEN, rowColor(R.id.hour, 0));
		// At 21:00 the day's hours are over, and the restored selection's minute row is open.
		picker.restoreSelection();
		idle(500);
		assertEquals(OPEN, rowColor(R.id.mins, 0));
	}

	@Test
	public void durationPickerStopsAtAZoneEndOffTheHour() {
		Zone zone = zone("10", "17.50", "1,2,3,4,5", "15");
		// From 10:01, eight hours forward would be 18:01, so the selection stops at the 17:50 end.
		TimePickerController picker = openDurationPicker(zone, at(2026, 11, 9, 10, 1));
		wheel(R.id.time_duration_hour).scroll(8, 300);
		idle(600);
		assertEquals("2026-12-09 17:50", format(picker.getSelectedTimeMillis()));
	}

	@Test
	public void orderTimingRunsToTheZoneEnd() {
		Application app = RuntimeEnvironment.getApplication();
		AppRun.wireCounterService();
		ServiceController.bindWithListener(app, null);
		idle(10);
		ParkingSession order = new ParkingSession(app);
		order.setZone(zone("10", "18", "1,2,3,4,5", "15"));
		// 10:30 to 18:00 is 450 minutes.
		TimePickerUtils.applyOrderTiming(at(2026, 11, 9, 10, 30).getTimeInMillis(), order);
		assertEquals(450, order.getMaxFixedTime());
		order.setZone(zone("20", "6", "1,2,3,4,5,6,7", "30"));
		// Overnight, 22:30 to 06:00 is also 450.
		TimePickerUtils.applyOrderTiming(at(2026, 11, 9, 22, 30).getTimeInMillis(), order);
		assertEquals(450, order.getMaxFixedTime());
		// 23:36 to 06:00 is 6 h 24 min, or 384 minutes.
		TimePickerUtils.applyFixedOrderTiming(at(2026, 11, 9, 23, 36).getTimeInMillis(), order);
		assertEquals(384, order.getFixedTime());
	}

	@Test
	public void durationPickerStepsByThePayInterval() {
		Zone zone = zone("10", "18", "1,2,3,4,5", "20");
		TimePickerController picker = openDurationPicker(zone, at(2026, 11, 9, 10, 0));
		// The first value equals the interval "20", and the minute wheel counts in steps of 20, so
		// its fourth row reads 40.
		assertEquals(20, picker.getDurationSeconds());
		assertEquals("40", ((TextView) wheel(R.id.time_duration_mins).getChildAt(3).findViewById(R.id.text)).getText());

		wheel(R.id.time_duration_mins).scroll(2, 200);
		idle(300);
		// Two steps from 20 reach 60.
		assertEquals(60, picker.getDurationSeconds());
		// One step past the hour springs back.
		wheel(R.id.time_duration_mins).scroll(1, 200);
		idle(600);
		assertEquals(60, picker.getDurationSeconds());
		assertEquals("2026-12-09 11:00", format(picker.getSelectedTimeMillis()));
	}

	@Test
	public void overnightStopIsTheComingMorningAlsoOnSundayInLithuanianWeeks() {
		Locale old = Locale.getDefault();
		// lt-LT weeks begin on Monday, so Sunday is the week's last day.
		Locale.setDefault(new Locale("lt", "LT"));
		try {
			Zone zone = zone("20", "6", "1,2,3,4,5,6,7", "30");
			Calendar sunday = at(2026, 11, 13, 21, 0);
			TimePickerController picker = new TimePickerController(activity, zone.endTime, zone.interval, true);
			picker.setup(activity, sunday);
			// Sunday 21:00 to Monday 06:00 is 9 hours.
			assertEquals(9 * 3600, picker.getSecondsUntilStop());
			assertEquals("2026-12-14 06:00", format(TimePickerUtils.getZoneStopMillis(sunday.getTimeInMillis(), zone)));
			// A duration past midnight stays on Monday when the clock ticks.
			picker.resetDefaults();
			wheel(R.id.time_duration_hour).scroll(3, 300);
			idle(400);
			picker.refreshWheels();
			assertEquals("2026-12-14 00:30", format(picker.getSelectedTimeMillis()));
			// After midnight the stop is the same morning.
			picker.setup(activity, at(2026, 11, 14, 1, 0));
			// Monday 01:00 to 06:00 is 5 hours.
			assertEquals(5 * 3600, picker.getSecondsUntilStop());
		} finally {
			Locale.setDefault(old);
		}
	}

	private DateTimePicker openPicker(Zone zone, Calendar now) {
		DateTimePicker picker = showPicker(zone, now);
		picker.restoreSelection();
		idle(500);
		return picker;
	}

	private TimePickerController openDurationPicker(Zone zone, Calendar now) {
		TimePickerController picker = new TimePickerController(activity, zone.endTime, zone.interval, false);
		picker.setup(activity, now);
		picker.resetDefaults();
		idle(100);
		return picker;
	}

	// Shown in a new window's wheels, as a newly opened time window does.
	private DateTimePicker reopenPicker(Zone zone, Calendar now) {
		activity.setContentView(R.layout.window_time);
		return showPicker(zone, now);
	}

	private DateTimePicker showPicker(Zone zone, Calendar now) {
		DateTimePicker picker = new DateTimePicker(activity, zone.startTime, zone.endTime, zone.workdays, 5,
				zone.interval, zone.endTime.hours < zone.startTime.hours);
		picker.show(activity, now);
		return picker;
	}

	private static Zone zone(String start, String end, String days, String interval) {
		return new Zone("1", "0", "Red", "", "1.20", start, end, days, interval, "#FF0000", null,
				"1", "1", "1", "1332", "", "");
	}

	private static Calendar at(int year, int month, int day, int hour, int minute) {
		Calendar calendar = Calendar.getInstance(VILNIUS);
		// clear() zeroes milliseconds and the other fields so times compare exactly; months count
		// from 0, so 11 is December.
		calendar.clear();
		calendar.set(year, month, day, hour, minute, 0);
		return calendar;
	}

	private MyWheelView wheel(int id) {
		return (MyWheelView) activity.findViewById(id);
	}

	// Text colour of the row at the given offset from the wheel's current (middle) row.
	private int rowColor(int wheelId, int offset) {
		MyWheelView wheel = wheel(wheelId);
		// The middle child is the wheel's current row, and offset -1 is the row above it.
		return ((TextView) wheel.getChildAt(wheel.getChildCount() / 2 + offset).findViewById(R.id.text)).getCurrentTextColor();
	}

	private static String selected(DateTimePicker picker) {
		return format(picker.getSelectedTimeMillis());
	}

	private static String format(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Formatted in the same zone the times are built in.
		format.setTimeZone(VILNIUS);
		return format.format(millis);
	}

	private static void idle(long millis) {
		// Advances the looper's clock so delayed scroll steps run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
