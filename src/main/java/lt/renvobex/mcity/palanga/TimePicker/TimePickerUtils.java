/*
 * Time helpers for parking zones; most calendar and format work sets the Europe/Vilnius zone
 * whatever the device zone is. One group turns weekday and month numbers into localized resource
 * strings and formats instants as text. Another decides whether an instant falls within a zone's
 * paid hours and days, treating an end hour before the start hour as a zone that crosses midnight.
 * applyOrderTiming and applyFixedOrderTiming combine these: they derive the minutes left until the
 * zone stop, find the stop instant through getZoneStopMillis, and write the duration, start time
 * and flags into a ParkingSession. Weekdays are numbered 1 for Monday through 7 for Sunday, as
 * toWeekdayIndex produces them.
 */
package lt.renvobex.mcity.palanga.TimePicker;

import android.content.Context;
import android.util.Log;

import syrelix.Parking.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.util.Logger;

public class TimePickerUtils {

    /**
     * The step, in minutes, to which applyFixedOrderTiming rounds its minute part toward zero; it
     * is public and mutable, so a change affects all later calls.
     */
    public static int roundingMinutes = 12;

    public static TimeZone getVilniusTimeZone(){
        return TimeZone.getTimeZone("Europe/Vilnius");
    }

	/**
	 * Maps Calendar's Sunday-first constants to 1 for Monday through 7 for Sunday; any other value
	 * also gives 1.
	 */
	public static int toWeekdayIndex(int day) {
		switch (day) {
		case (Calendar.MONDAY):
			return 1;
		case (Calendar.TUESDAY):
			return 2;
		case (Calendar.WEDNESDAY):
			return 3;
		case (Calendar.THURSDAY):
			return 4;
		case (Calendar.FRIDAY):
			return 5;
		case (Calendar.SATURDAY):
			return 6;
		case (Calendar.SUNDAY):
			return 7;
		}
		return 1;
	}

    public static String getWeekdayShortName(Context ctx, int i) {
        String t_weekday = "null";
        switch (i) {
            case (1):
                t_weekday = ctx.getResources().getString(R.string.t_time_mon);
                break;
            case (2):
                t_weekday = ctx.getResources().getString(R.string.t_time_tue);
                break;
            case (3):
                t_weekday = ctx.getResources().getString(R.string.t_time_wed);
                break;
            case (4):
                t_weekday = ctx.getResources().getString(R.string.t_time_thu);
                break;
            case (5):
                t_weekday = ctx.getResources().getString(R.string.t_time_fri);
                break;
            case (6):
                t_weekday = ctx.getResources().getString(R.string.t_time_sat);
                break;
            case (7):
                t_weekday = ctx.getResources().getString(R.string.t_time_sun);
                break;
            default:
                break;
        }
        return t_weekday;
    }

    public static String getWeekdayFullName(Context ctx, int i) {
        return (i == 1 ? ctx.getResources().getString(R.string.t_time_monday)
                : (i == 2 ? ctx.getResources().getString(R.string.t_time_tueday)
                : (i == 3 ? ctx.getResources().getString(R.string.t_time_wednesday)
                : (i == 4 ? ctx.getResources().getString(R.string.t_time_thuesday)
                : (i == 5 ? ctx.getResources().getString(R.string.t_time_friday)
                : (i == 6 ? ctx.getResources().getString(R.string.t_time_saturday)
                : (i == 7 ? ctx.getResources().getString(R.string.t_time_sunday) : "null")))))));
    }

    /**
     * Takes a zero-based month, as Calendar.MONTH gives it, so 0 yields January's string;
     * out-of-range values return the literal text null.
     */
    public static String getMonthShortName(Context ctx, int i) {
        String t_month = "null";

        switch ((i + 1)) {
            case 1:
                t_month = ctx.getResources().getString(R.string.time_jan);
                break;
            case 2:
                t_month = ctx.getResources().getString(R.string.time_feb);
                break;
            case 3:
                t_month = ctx.getResources().getString(R.string.time_mar);
                break;
            case 4:
                t_month = ctx.getResources().getString(R.string.time_apr);
                break;
            case 5:
                t_month = ctx.getResources().getString(R.string.time_may);
                break;
            case 6:
                t_month = ctx.getResources().getString(R.string.time_jun);
                break;
            case 7:
                t_month = ctx.getResources().getString(R.string.time_jul);
                break;
            case 8:
                t_month = ctx.getResources().getString(R.string.time_aug);
                break;
            case 9:
                t_month = ctx.getResources().getString(R.string.time_sep);
                break;
            case 10:
                t_month = ctx.getResources().getString(R.string.time_oct);
                break;
            case 11:
                t_month = ctx.getResources().getString(R.string.time_nov);
                break;
            case 12:
                t_month = ctx.getResources().getString(R.string.time_dec);
                break;
            default:
                break;
        }

        return t_month;
    }

    public static String formatWeekday(Context ctx, long time) {

        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(getVilniusTimeZone());
        cal.setTimeInMillis(time);

        int idx = toWeekdayIndex(cal.get(Calendar.DAY_OF_WEEK));
        return getWeekdayFullName(ctx, idx);
    }

    public static String formatDateTimeSeconds(long time) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(getVilniusTimeZone());
        Date date = new Date(time);

        return sdf.format(date);
    }

    public static String formatDateTimeMinutes(long time) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sdf.setTimeZone(getVilniusTimeZone());
        Date date = new Date(time);

        return sdf.format(date);
    }

    public static String formatTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(getVilniusTimeZone());
        Date date = new Date(time);

        return sdf.format(date);
    }

    public static String formatDate(long time) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(getVilniusTimeZone());
        Date date = new Date(time);

        return sdf.format(date);
    }

    /**
     * Counts steps only while strictly more than one interval remains, so an exact multiple counts
     * one fewer: 31 and 15 give 2, 30 and 15 give 1, 15 and 15 give 0. Expects a positive
     * interval.
     */
    public static int countIntervals(int minutes, int intervalMinutes) {

        int count = 0;
        while (minutes > intervalMinutes) {
            minutes -= intervalMinutes;
            count++;
        }

        return count;
    }

    /**
     * Same result as mins % interval for ints; for example, 47 and 15 give 2.
     */
    public static int minutesModulo(int mins, int interval) {

        return (mins - ((mins / interval) * interval));
    }

    public static boolean isWithinZone(long time, Zone zone) {

        if (zone != null) {

            // An end hour earlier than the start hour marks a zone that crosses midnight, such as
            // 22:00 to 06:00; equal hours do not.
            Boolean isInversed = zone.endTime.hours < zone.startTime.hours;

            Calendar cal = Calendar.getInstance(getVilniusTimeZone());
            cal.setTimeInMillis(time);

            // For 22:00 to 06:00: 12:00 lies strictly between the hours and is outside, 06:30 is
            // past the end minute and outside, while 06:00 and 23:00 are inside.
            if (isInversed) {
                if ((cal.get(Calendar.HOUR_OF_DAY) < zone.startTime.hours && cal.get(Calendar.HOUR_OF_DAY) > zone.endTime.hours)
                        || (cal.get(Calendar.HOUR_OF_DAY) == zone.startTime.hours && cal.get(Calendar.MINUTE) < zone.startTime.minutes)
                        || (cal.get(Calendar.HOUR_OF_DAY) == zone.endTime.hours && cal.get(Calendar.MINUTE) > zone.endTime.minutes)) {

                    return false;
                }
            } else {
                // For 08:00 to 20:00: 07:59 is outside, 19:59 inside and 20:00 outside, since the
                // end minute is excluded in this branch.
                if (cal.get(Calendar.HOUR_OF_DAY) < zone.startTime.hours ||
                        (cal.get(Calendar.HOUR_OF_DAY) == zone.startTime.hours && cal.get(Calendar.MINUTE) < zone.startTime.minutes))
                    return false;

                // isInversed is false throughout this branch, so the xor leaves the hour
                // comparison unchanged.
                if (cal.get(Calendar.HOUR_OF_DAY) > zone.endTime.hours ^ isInversed ||
                        (cal.get(Calendar.HOUR_OF_DAY) == zone.endTime.hours && cal.get(Calendar.MINUTE) >= zone.endTime.minutes))
                    return false;
            }

            // The weekday of the instant itself is checked, so 01:00 on a Saturday in a
            // cross-midnight zone needs Saturday among the workdays; an empty workdays array
            // matches no day.
            if (!TimePickerUtils.containsDay(TimePickerUtils.toWeekdayIndex(cal.get(Calendar.DAY_OF_WEEK)), zone.workdays))
                return false;

            return true;
        }

        return false;
    }

    public static boolean containsDay(int day, int[] array) {

        for (int i = 0; i < array.length; i++)
            if (array[i] == day)
                return true;

        return false;
    }

    public static boolean hasPaidTimeBetween(long fromTime, long toTime, Zone zone) {

        if (zone == null) {
            Logger.error("TimePickerUtils", "isTimeIntervalPayd - Zone is null!");
            return false;
        }

        Boolean isInversed = zone.endTime.hours < zone.startTime.hours;

        long hour = 3600000; //ms
        long step = 600000; //10 minutes
        long time = fromTime;

        // Samples instants from fromTime up to but not including toTime: hourly while more than an
        // hour remains, then every 10 minutes. From 10:00 to 12:30 it tests 10:00, 11:00, 12:00,
        // 12:10 and 12:20, and returns true at the first instant inside the zone. Equal bounds
        // test nothing and give false, and a reversed range returns whether the zone crosses
        // midnight, without sampling.
        if (time <= toTime) {
            while (time < toTime) {
                if (isWithinZone(time, zone))
                    return true;

                if (toTime - time <= hour)
                    time += step;
                else
                    time += hour;
            }
        } else
            return isInversed;

        return false;
    }

    /**
     * Stop instant for the zone, moved to the next day for cross-midnight zones once today's stop
     * has passed. The time is set before the zone, so the instant is kept and fields are then read
     * in Vilnius time.
     */
    public static long getZoneStopMillis(long now, Zone zone) {

        Log.i("debug", "getStopTimeForToday zone: " + zone.name);

        // Example, zone 22:00 to 06:00: at 23:15 the stop is tomorrow 06:00, and at 05:00 it is
        // today 06:00. A zone of 08:00 to 20:00 at 21:00 gets today's 20:00, which has already
        // passed.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        cal.setTimeZone(getVilniusTimeZone());

        if (isPastTodaysStop(cal, zone)) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        cal.set(Calendar.HOUR_OF_DAY, zone.endTime.hours);
        cal.set(Calendar.MINUTE, zone.endTime.minutes);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    /**
     * Keeps the date, hour, seconds and milliseconds of now and replaces only the minute with the
     * zone's end minute, so 14:37:12 with an end minute of 30 gives 14:30:12.
     */
    public static long getZoneStopMinuteMillis(long now, Zone zone) {

        Log.i("debug", "Setting stop time for zone: " + zone.name);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        cal.setTimeZone(getVilniusTimeZone());
        cal.set(Calendar.MINUTE, zone.endTime.minutes);

        return cal.getTimeInMillis();
    }

    public static void applyOrderTiming(long now, ParkingSession order) {

        Zone zone = order.getZone();
        if (zone == null)
            return;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        cal.setTimeZone(getVilniusTimeZone());

        // For cross-midnight zones past today's end the stop is the next day's end, a day later.
        int hoursLeft = zone.endTime.hours - cal.get(Calendar.HOUR_OF_DAY);
        if (isPastTodaysStop(cal, zone))
            hoursLeft += 24;

        if (cal.get(Calendar.MINUTE) == 0) //Add an extra hour
            hoursLeft++;

        // Example, stop 20:00: at 17:45 the result is 3 hours and -45 minutes, which wrap to 2
        // hours 15, or 135 minutes; at 17:00 the extra hour gives 4 hours and 0 minutes, or 240.
        int minutesLeft = zone.endTime.minutes - cal.get(Calendar.MINUTE);

        // A negative minute difference wraps into the 0 to 59 range, taking an hour.
        if (minutesLeft < 0) {
            minutesLeft += 60;
            hoursLeft--;
        }

        // The stop instant comes from the service timer, not from now, and becomes the session
        // start time. Auto-adjust is set when any sampled instant from now to that stop is paid,
        // and the same minute count serves as both the maximum and the chosen fixed time.
        long startTime = getZoneStopMillis(ServiceController.getService(order.getContext()).getTimerValue(), zone);
        order.setStartTime(startTime);
        long maxFixedTime = hoursLeft * 60 + minutesLeft;
        order.setMaxFixedTime(maxFixedTime);
        order.setFixedTime(maxFixedTime);
        order.setAutoAdjusted(hasPaidTimeBetween(now, startTime, zone));

        order.setEnabled(true);
        order.setStatus(1001);
    }

    /**
     * Like applyOrderTiming, but the minute part is not wrapped into 0 to 59 and is rounded toward
     * zero to a multiple of roundingMinutes; outside the zone's paid time a fixed 120 minutes is
     * used, starting at the timer's current hour with the zone's end minute.
     */
    public static void applyFixedOrderTiming(long now, ParkingSession order) {

        Zone zone = order.getZone();
        if (zone == null)
            return;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        cal.setTimeZone(getVilniusTimeZone());

        int hoursLeft = zone.endTime.hours - cal.get(Calendar.HOUR_OF_DAY);
        // A cross-midnight zone past today's end stops at the next day's end, a day later.
        if (isPastTodaysStop(cal, zone))
            hoursLeft += 24;
        if (cal.get(Calendar.MINUTE) == 0) //Add an extra hour
            hoursLeft++;

        int minutesLeft = zone.endTime.minutes - cal.get(Calendar.MINUTE);
        // Example, stop 20:00 at 17:45: -45 / 12 truncates to -3, which gives -36 and 3 * 60 - 36
        // = 144 minutes; at 17:50, -50 becomes -48, giving 132.
        minutesLeft = (minutesLeft / roundingMinutes) * roundingMinutes;

        if (isWithinZone(now, zone)) {

            order.setStartTime(getZoneStopMillis(ServiceController.getService(order.getContext()).getTimerValue(), zone));
            order.setFixedTime(hoursLeft * 60 + minutesLeft);
            order.setAutoAdjusted(true);
        } else {

            order.setStartTime(getZoneStopMinuteMillis(ServiceController.getService(order.getContext()).getTimerValue(), zone));
            order.setFixedTime(120);
            order.setAutoAdjusted(true);
        }

        order.setEnabled(true);
        order.setStatus(1001);
    }

    public static int secondsBetween(long start, long end) {

        return (int) ((end - start) / 1000);
    }

    /**
     * The timer value is divided down from milliseconds, while start must already be in seconds;
     * the difference is truncated to int.
     */
    public static int secondsSinceStart(Context context, long start) {

        long current = ServiceController.getService(context).getTimerValue();
        return (int) (current / 1000 - start);
    }

    public static int toSeconds(int hrs, int min) {

        return (hrs * 3600 + min * 60);
    }

    /**
     * True for a cross-midnight zone once today's stop has passed, so its stop is the next day's.
     */
    private static boolean isPastTodaysStop(Calendar cal, Zone zone) {

        // Example, 22:00 to 06:00: at 07:00, 25200 is at least 21600, so the result is true; at
        // 05:00 it is false. Zones that do not cross midnight always give false.
        return zone.endTime.hours < zone.startTime.hours && toSeconds(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)) >= toSeconds(zone.endTime.hours, zone.endTime.minutes);
    }

    public static String formatMonthYear(long time, String lang) {

        Locale locale = new Locale(lang);

        SimpleDateFormat dfDayInMonthSelected = new SimpleDateFormat(
                "LLLL , yyyy", locale);


        // Only the Calendar is set to Vilnius time; the formatter keeps the default zone and
        // formats the Calendar's instant in that zone.
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(getVilniusTimeZone());
        cal.setTimeInMillis(time);

        String dateDayInMonthSelected = dfDayInMonthSelected.format(cal.getTime());

        return dateDayInMonthSelected.substring(0, 1).toUpperCase() +  dateDayInMonthSelected.substring(1);
    }

    /**
     * Returns the country of the first available locale whose country matches LT in any case, and
     * otherwise EN.
     */
    public static String findLocaleCountry(){

        String country;

        Locale[] availableLocales = Locale.getAvailableLocales();
        for (Locale locale : availableLocales) {
            country = locale.getCountry();
            if (country.equalsIgnoreCase("LT")) return country;
        }

        return "EN";
    }

    public static String formatWeekdayDateTime(long time) {

        // The country code is used as a language, which Locale lower-cases, so LT becomes lt and
        // EN becomes en. The pattern gives the full weekday, the day number followed by a literal
        // d., two spaces and the 24-hour time, with the first letter then upper-cased.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, d 'd.'  HH:mm", new Locale(findLocaleCountry()));
        sdf.setTimeZone(getVilniusTimeZone());
        Date date = new Date(time);


        String output = sdf.format(date);
        return output.substring(0, 1).toUpperCase() + output.substring(1);
    }
}
