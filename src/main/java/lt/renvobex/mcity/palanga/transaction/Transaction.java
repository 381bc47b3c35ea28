/*
 * Models one parking session held in memory. The constructors and factory methods turn server or
 * order values into seconds-based timestamps and a cost in cents, and formatTimes builds the
 * display strings. TransactionManager calls updateTime on each timer tick, which recomputes the
 * duration text and calls the listener's onDue once the notify time or next pay time has passed.
 * When that is handled locally, refresh moves nextPayTime forward in 720-second steps and, inside
 * the zone's hours, recomputes the price. A listener must be set before updateTime reaches a due
 * time on any non-tutorial transaction.
 */
package lt.renvobex.mcity.palanga.transaction;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import lt.renvobex.mcity.palanga.TimePicker.TimePickerUtils;
import lt.renvobex.mcity.palanga.model.GeoPoint;
import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.util.Logger;
import lt.renvobex.mcity.palanga.util.ParkingData;

public class Transaction {

	/**
	 * Set by calculateDuration: true while the duration is under 24 hours, which switches
	 * durationText and secondsText between the two layouts used there.
	 */
	public boolean isUnderDay = true;
	private final boolean synced = false;
	private GeoPoint coords;
	private TransactionListener listener;
	/**
	 * Cached from the zone by isOutsideZone the first time the pay time falls within the zone;
	 * calculatePrice divides by zonePeriod, so this cache must be filled first.
	 */
	private int zonePeriod = 0;
	private float zonePrice = 0f;
	/**
	 * Next pay time as date and minutes, built by formatTimes.
	 */
	private String endTimeText;
	public boolean paid = false;

	/**
	 * Timestamps in seconds since the epoch, except notifyTime, which updateTime compares directly
	 * with milliseconds. A notifyTime of -1 means none, and an autoStopTime of 0 or below means no
	 * automatic stop.
	 */
	public long notifyTime, parkingDuration, nextPayTime, startTimeSeconds,
			autoStopTime;

	public int status, smsReminder, paymentStatus;

	public String zoneId;

	public String id, plateNumber, transactionType, ownerId, startDate,
			endDate, startTime, endTime, durationText, secondsText, priceText,
			zoneColor, cityName;

	/**
	 * Cost in cents: priceText splits it into whole units and a two-digit remainder, so 210
	 * becomes "2,10".
	 */
	public double parkingCost;

	/**
	 * Called by updateTime once the transaction is due for payment or a status check.
	 */
	public interface TransactionListener {

		public void onDue(Transaction trasaction);

	}

	public Transaction() {

	}

	/**
	 * parkingTime is in minutes and becomes parkingDuration by multiplying by 60; nextPayTime is
	 * timePaid plus 2 seconds. Example: timePaid 1000 gives nextPayTime 1002, and an autoStopTime
	 * of 900 then lowers it to 900.
	 */
	public Transaction(long parkingTime, long timeStart, int status,
			long timePaid, String plateNumber, String zone, int smsReminder,
			long autoStopTimeSeconds, double parkingCost,
			String transactionId, int paymentStatus, String transactionType,
			String ownerId, String zoneColor, String cityName, boolean addToParkingData) {
		this.paymentStatus = paymentStatus;
		this.notifyTime = -1;
		this.parkingDuration = parkingTime * 60;
		this.startTimeSeconds = timeStart;
		this.status = status;
		this.nextPayTime = timePaid + 2;
		this.plateNumber = plateNumber;
		this.zoneId = zone;
		this.smsReminder = smsReminder;
		this.autoStopTime = autoStopTimeSeconds;
		this.parkingCost = parkingCost;
		this.id = transactionId;
		this.transactionType = transactionType;
		this.ownerId = ownerId;
		this.zoneColor = zoneColor;
		this.cityName = cityName;

		this.coords = new GeoPoint();

		// An autoStopTime of 0 or -1 means no auto stop, so the clamp is skipped; otherwise the due
		// time never passes the stop time.
		if (nextPayTime > autoStopTime && autoStopTime > 0) {
			nextPayTime = autoStopTime;
		}

		// Display strings are built after the clamp so endTimeText shows the final pay time.
		formatTimes();

		if (addToParkingData) {
			onUpdated();
		}

	}

	public Transaction(long parkingTime, long timeStart, int status,
			long timePaid, String plateNumber, String zone, int smsReminder,
			long autoStopTimeSeconds, double parkingCost,
			String transactionId, int paymentStatus,String transactionType,String ownerId,
			boolean addToParkingData) {
		this.paymentStatus = paymentStatus;
		this.notifyTime = -1;
		this.parkingDuration = parkingTime * 60;
		this.startTimeSeconds = timeStart;
		this.status = status;
		this.nextPayTime = timePaid + 2;
		this.plateNumber = plateNumber;
		this.zoneId = zone;
		this.smsReminder = smsReminder;
		this.autoStopTime = autoStopTimeSeconds;
		this.parkingCost = parkingCost;
		this.id = transactionId;
		this.transactionType = transactionType;
		this.ownerId = ownerId;

		this.coords = new GeoPoint();

		// Here only an autoStopTime of exactly 0 skips the clamp; any other value below
		// nextPayTime, including -1, becomes the new due time.
		if (nextPayTime > autoStopTime && autoStopTime != 0) {
			nextPayTime = autoStopTime;
		}

		formatTimes();

		if (addToParkingData) {
			onUpdated();
		}

	}

	/**
	 * Builds a local demo transaction that starts at the service timer's current second and is due
	 * 12 minutes later. Auto stop is set to the order's current time, and the cost is the
	 * per-interval zone price in cents. The "tutorialTransaction" id makes updateTime skip due
	 * checks. Example cost: price 1.2 and interval 15 give 1.2 * 100 / (60 / 15) = 30.
	 */
	public static Transaction createTutorial(ParkingSession order) {

		return new Transaction(
				12,
				ServiceController.getService(order.getContext())
						.getTimerValue() / 1000,
				1,
				ServiceController.getService(order.getContext())
						.getTimerValue() / 1000 + 12 * 60,
				order.getVehicle().label, order.getZone().id, 0,
				order.getCurrentTimeSeconds(), order.getZone().price
						* 100 / (60f / order.getZone().interval),
				"tutorialTransaction", -1,
				"smart",order.getZone().ownerId, false);

	}

	/**
	 * Same values as createTutorial, but started at timeStart milliseconds, with a random id and
	 * type "sms", so due checks run normally.
	 */
	public static Transaction createFromOrder(ParkingSession order, long timeStart) {

		return new Transaction(
				12,
				timeStart / 1000,
				1,
				timeStart / 1000 + 12 * 60,
				order.getVehicle().label,
				order.getZone().id,
				0,
				order.getCurrentTimeSeconds(),
				order.getZone().price * 100
						/ (60f / order.getZone().interval),
				ParkingData.generateRandomId(), -1,
				"sms",order.getZone().ownerId,
				false);

	}
	/**
	 * For a plate with no zone object: zone id "-1", autoStopTime -1 (so the clamp is skipped and
	 * the start time doubles as the end time), cost 0 and owner "2".
	 */
	public static Transaction createFromPlate(long timeStart, String plate, String zoneColor, String duration, String parkingCost, String cityName) {

		return new Transaction(
				12,
				timeStart / 1000,
				1,
				timeStart / 1000 + 12 * 60,
			 plate,
			 "-1",
				0,
				-1,
			0,
				ParkingData.generateRandomId(), -1,
				"sms","2",zoneColor,cityName,
				false);

	}

	/**
	 * isOutsideZone runs first in both branches because it fills zonePeriod and zonePrice, which
	 * calculatePrice needs; outside the zone only the pay time moves.
	 */
	public void refresh(Context context, long timeInMiliseconds) {

		if (isOutsideZone(context)) {
			advancePayTime(timeInMiliseconds);
		} else {
			advancePayTime(timeInMiliseconds);
			calculatePrice();
		}

	}

	/**
	 * nextPayTime, in seconds, is pushed one 720-second step, then further steps until it is after
	 * timeInMiliseconds. Example: nextPayTime 1000 and time 2,500,000 give 1720, then 2440, then
	 * 3160, where the loop stops.
	 */
	private void advancePayTime(long timeInMiliseconds) {

		nextPayTime += 720;

		Log.i("debug",
				"Current time: "
						+ TimePickerUtils.formatDateTimeMinutes(
								timeInMiliseconds * 1000));
		Log.i("debug",
				"Next Pay Time: "
						+ TimePickerUtils.formatDateTimeMinutes(nextPayTime * 1000));
		while (nextPayTime * 1000 <= timeInMiliseconds) {
			nextPayTime += 720;
		}
		Log.i("debug",
				"Next Pay Time after configuration: "
						+ TimePickerUtils.formatDateTimeMinutes(
								nextPayTime * 1000));
	}

	/**
	 * A zone that cannot be found counts as outside; otherwise TimePickerUtils.isWithinZone
	 * decides, using the next pay time in milliseconds.
	 */
	private boolean isOutsideZone(Context context) {

		boolean outsideZone = true;

		Zone zone = ParkingData.getZoneById(context, zoneId);

		if (zone != null) {
			if (TimePickerUtils.isWithinZone(nextPayTime * 1000, zone)
					) {
				outsideZone = false;
				if (zonePeriod == 0 || zonePrice == 0) {
					zonePeriod = zone.interval;
					zonePrice = zone.price;
				}
			}
		}

		return outsideZone;

	}

	/**
	 * Splits parkingDuration in milliseconds into whole hours and leftover minutes. It charges
	 * zonePrice per hour, one period price per completed period of minutes, and one more period.
	 * Example: price 1.2, period 15 and 5,400,000 ms give 1.2 + 2 * 0.3 + 0.3 = 2.1, stored as 210
	 * cents and "2,10".
	 */
	private void calculatePrice() {

		long time = parkingDuration;
		int hours = 0, minutes = 0, paytimes = 0;

		hours = (int) (time / (60 * 60 * 1000));
		time -= hours * 3600000;
		minutes = (int) (time / (60 * 1000));

		float hoursPrice = 0, minutesPrice = 0, periodPrice = 0;

		hoursPrice = zonePrice * hours;
		periodPrice = zonePrice / (60f / zonePeriod);
		paytimes = minutes / zonePeriod;
		minutesPrice = paytimes * periodPrice;

		parkingCost = (hoursPrice + minutesPrice + periodPrice) * 100;
		priceText = String.format("%d,%02d", (int) (parkingCost / 100),
				(int) (parkingCost % 100));

	}

	public boolean isTutorial() {

		return id.equals("tutorialTransaction");

	}

	public boolean isPaid() {
		return paid;
	}

	public void setListener(TransactionListener listener) {
		this.listener = listener;
	}

	public GeoPoint getCoords() {
		return coords;
	}

	public void setCoords(GeoPoint coords) {
		this.coords = coords;
		onUpdated();
	}

	/**
	 * A latitude or longitude of exactly 0 counts as no coordinates.
	 */
	public boolean hasCoords() {
		return coords != null && coords.latitude != 0 && coords.longitude != 0;
	}

	/**
	 * Recomputes the elapsed duration from startTimeSeconds on each tick; priceText is rebuilt
	 * from the stored cost, not recalculated. While isManagerBusy is true no due callback fires,
	 * so a request already running is not repeated.
	 */
	public void updateTime(long timeInMiliseconds, boolean isManagerBusy) {

		parkingDuration = timeInMiliseconds - (startTimeSeconds * 1000);

		calculateDuration();

		priceText = String.format("%d,%02d", (int) (parkingCost / 100),
				(int) (parkingCost % 100));

		// Notify about due payment
		if (!isTutorial()) {
			// A set notifyTime replaces nextPayTime as the due moment; notifyTime is compared in
			// milliseconds, while nextPayTime is converted from seconds.
			if (notifyTime != -1) {

				if (timeInMiliseconds >= notifyTime && !isManagerBusy) {

					listener.onDue(this);

				}

			} else {
				if (timeInMiliseconds >= nextPayTime * 1000 && !isManagerBusy) {
					listener.onDue(this);
				}
			}

		}

	}

	public long getNotifyTime() {
		return notifyTime;
	}

	public void setNotifyTime(long notifyTime) {
		this.notifyTime = notifyTime;
	}

	/**
	 * Copies server or database state onto this object; startTimeSeconds, coordinates, type,
	 * owner, paymentStatus and listener keep their current values. A null argument changes nothing
	 * and only logs.
	 */
	public void updateFrom(Transaction transaction) {
		if (transaction != null) {
			if (transaction.getNotifyTime() != -1) {
				notifyTime = transaction.getNotifyTime();
			} else {
				notifyTime = -1;
			}
			id = transaction.id;
			plateNumber = transaction.plateNumber;
			autoStopTime = transaction.autoStopTime;
			nextPayTime = transaction.nextPayTime;
			parkingCost = transaction.parkingCost;
			parkingDuration = transaction.parkingDuration;
			smsReminder = transaction.smsReminder;
			status = transaction.status;
			zoneId = transaction.zoneId;
			// Rebuilds the display strings so they match the copied times and cost.
			formatTimes();
		} else {

			Logger.error("Transaction",
					"Transaction was not updated with id: " + id);
			Logger.error("Transaction", "Transaction passed to update() is NULL");

		}
	}

	/**
	 * Rebuilds display strings in the Vilnius time zone. An autoStopTime of 0 or -1 shows the start
	 * time as the end time and leaves endDate unchanged.
	 */
	private void formatTimes() {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		formatter.setTimeZone(TimePickerUtils.getVilniusTimeZone());
		SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
		timeFormatter.setTimeZone(TimePickerUtils.getVilniusTimeZone());
		Calendar stopCal = Calendar.getInstance(TimePickerUtils.getVilniusTimeZone());
		Calendar startCal = Calendar.getInstance(TimePickerUtils.getVilniusTimeZone());

		stopCal.setTimeInMillis(autoStopTime * 1000);
		Logger.warning("debug", "Autostop timeMilis: " + autoStopTime);

		startCal.setTimeInMillis(startTimeSeconds * 1000);

		// Only the day of year of start and stop is compared, so the fixed labels are used
		// whenever both fall on the same day number.
		if (autoStopTime <= 0) {
			startDate = "Pradžia";
		} else if (stopCal.get(Calendar.DAY_OF_YEAR) == startCal
				.get(Calendar.DAY_OF_YEAR)) {
			startDate = "PRADŽIA";
			endDate = "PABAIGA";
		} else {
			startDate = formatter.format(new Date(startTimeSeconds * 1000));
			endDate = formatter.format(new Date(autoStopTime * 1000));
		}

		startTime = timeFormatter.format(new Date(startTimeSeconds * 1000));
		if (autoStopTime <= 0) {
			endTime = timeFormatter.format(new Date(startTimeSeconds * 1000));
		} else {
			endTime = timeFormatter.format(new Date(autoStopTime * 1000));
		}

		Logger.warning("debug", "Autostop time: " + endTime);

		calculateDuration();

		priceText = String.format("%d,%02d", (int) (parkingCost / 100),
				(int) (parkingCost % 100));

		// This formatter has no time zone set, so endTimeText uses the device default.
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		endTimeText = formatter.format(new Date(nextPayTime * 1000));

	}

	/**
	 * Example under a day: 3,725,000 ms gives hours 1, minutes 2 and seconds 5, so durationText is
	 * "01:02" and secondsText "05". From 24 hours on, durationText holds days and secondsText
	 * holds hours and minutes: 90,000,000 ms gives "1 d." and "01:00".
	 */
	private void calculateDuration() {

		long time = parkingDuration;
		int hours = 0, minutes = 0, days = 0, seconds = 0;

		hours = (int) (time / 3600000);
		time -= hours * 3600000;
		minutes = (int) (time / 60000);
		seconds = (int) ((time - minutes * 60000) / 1000);

		if (hours < 24) {
			isUnderDay = true;
			durationText = String.format("%02d:%02d", hours, minutes);

			secondsText = String.format("%02d", seconds);

		} else {
			isUnderDay = false;
			time = parkingDuration;
			days = (int) (time / ((long) (3600000) * 24));
			// Casting days to long keeps days * 86,400,000 from overflowing int once days reach
			// 25.
			time -= (long) days * 3600000 * 24;
			hours = (int) (time / 3600000);
			minutes = (int) ((time - (hours * 3600000)) / 60000);

			secondsText = String.format("%02d:%02d", hours, minutes);
			durationText = String.format("%d d.", days);

		}

	}

	/**
	 * Empty hook, called by the constructors when addToParkingData is true and by setCoords; it
	 * has no effect here.
	 */
	public void onUpdated() {

	}

	/**
	 * Copies only id, zone, plate, cost, duration, start and price text; times, status,
	 * coordinates and listener stay at their defaults.
	 */
	public Transaction copy() {

		Transaction transaction = new Transaction();
		transaction.id = id;
		transaction.zoneId = zoneId;
		transaction.plateNumber = plateNumber;
		transaction.parkingCost = parkingCost;
		transaction.parkingDuration = parkingDuration;
		transaction.startTimeSeconds = startTimeSeconds;
		transaction.priceText = priceText;

		return transaction;
	}

	/**
	 * True for "smart" transactions whose start lies at least 14,400,000 ms (4 hours) before the
	 * last web service response.
	 */
	public boolean needsSmartRefresh() {
		return isCheckIntervalExceeded(14400000L)&&"smart".equals(transactionType);

	}

	/**
	 * False only for a "smart" transaction with at least 8 hours (28,800,000 ms) from start to the
	 * last response and a next pay time outside its zone. Because of short-circuiting,
	 * isOutsideZone and its caching run only when the first two conditions hold.
	 */
	public boolean needsUpdate(Context context) {

		return !("smart".equals(transactionType) &&
				isCheckIntervalExceeded(28800000L)&&isOutsideZone(context));
	}

	/**
	 * Measures from the start to AppData.lastWsCallReceiveTime in milliseconds, not to the current
	 * time.
	 */
	private boolean isCheckIntervalExceeded(long checkinterval) {

		long lastWSResponse = AppData.lastWsCallReceiveTime;
		long parkingtimeFromLastUpdate = lastWSResponse - startTimeSeconds * 1000;
		return parkingtimeFromLastUpdate >= checkinterval && "smart".equals(transactionType);

	}
}
