/*
 * Lets the user pay for parking in one zone by SMS, either for a chosen duration on the pay tab
 * (0) or as an open session on the start/stop tab. onCreateDialog looks up the city and zone from
 * positions set beforehand and wires the duration buttons. onStart wires the dialog buttons and
 * draws the active tab, and onResume starts a one-second timer that reruns a ParkingStatusTask on
 * the UI thread until onPause. Pay, start and stop open a confirm dialog; on confirm a row in the
 * "sms" table is inserted or found, and the SMS is sent with that row id.
 */
package lt.renvobex.mcity.palanga.Parking.status;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import lt.renvobex.mcity.palanga.Parking.City;
import lt.renvobex.mcity.palanga.Parking.AppUtils;
import lt.renvobex.mcity.palanga.Parking.ParkingSms;
import lt.renvobex.mcity.palanga.Parking.ParkingZone;
import lt.renvobex.mcity.palanga.Parking.dialog.ParkingDialogBuilder;
import lt.renvobex.mcity.palanga.Parking.dialog.ConfirmDialog;
import lt.renvobex.mcity.palanga.transaction.Transaction;
import lt.renvobex.mcity.palanga.util.ParkingData;
import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.TimePicker.TimePickerUtils;

import org.joda.time.DateTime;
import org.joda.time.Period;

public class SmsZoneDialog extends DialogFragment {

	/**
	 * Index into the application's city list, set by setCityPos before the dialog is created; it
	 * also picks the per-city duration steps, limits and price rules below.
	 */
	private int cityPos;
	/**
	 * Index into the chosen city's zone list, set by setZonePos before onCreateDialog reads it.
	 */
	private int zonePos;
	public City city;
	public ParkingZone zone;
	public String platesNumber;
	public ViewGroup statusContainer;
	public TextView statusText;
	private Timer refreshTimer;
	private ParkingStatusTask refreshTask;

	private AlertDialog dialog;
	private ViewGroup durationContainer;
	private TextView zoneInfoView;
	/**
	 * Pay-tab duration in minutes; starts at one zone block and moves by the plus and minus steps.
	 */
	public int durationMinutes;
	private ViewGroup timePickerContainer;
	private TextView allDayView;
	private TextView hoursView;
	private TextView hoursLabel;
	private TextView minutesView;
	private TextView minutesLabel;
	private TextView untilTimeView;
	private ImageButton minusButton;
	private ImageButton plusButton;
	private CheckBox smsReminderBox;
	private TextView usHoursView;
	private TextView usMinutesView;
	private TextView usSecondsView;
	private Button stopButton;

	/**
	 * 0 draws the pay tab and any other value the start/stop tab; kept across recreation under
	 * "ACTIVE_TAB_ID_STATE_KEY".
	 */
	public int activeTabId = 0;
	private TextView totalPriceView;

	/**
	 * When positive, updateUntilTime counts the duration from this end time instead of from now;
	 * this class only reads it.
	 */
	public long untilMillis;

	/**
	 * Price text from the last updatePrice call, stored with the park history on confirm.
	 */
	private String priceText = "0";

	private double totalPrice = 0;

	/**
	 * Whole values print with no decimal point, so 2.0 gives "2", while 2.3 falls through to the
	 * plain double form "2.3".
	 */
	public static String formatNumber(double d) {
		if (d == (int) d) {
			return String.format(Locale.ENGLISH, "%d", (int) d);
		} else {
			return String.format("%s", d);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		city = MyApplication.getInstance().cities.get(cityPos);
		zone = city.zones.get(zonePos);

		MyApplication.getTracker().trackUserInput("SMS Module Screen", "SMS Zone Select List");

		// Shared override set to the zone's display name while this dialog is open.
		AppData.cityNameOverride = MyApplication.getInstance().getString(zone.getNameRes());
		// On first creation, city positions 0 and 3 open on the start/stop tab and all others on
		// the pay tab; after recreation the saved tab wins.
		if (savedInstanceState == null) {
			if (cityPos == 0) {
				activeTabId = 1;
			} else if (cityPos == 3) {
				activeTabId = 1;
			}
		} else {
			activeTabId = savedInstanceState.getInt("ACTIVE_TAB_ID_STATE_KEY");
		}

		ParkingDialogBuilder builder = new ParkingDialogBuilder(getActivity());
		builder.setIconResource(R.drawable.icon_ab);
		builder.setTitleResource(zone.getNameRes());

		builder.setTitleColor(this.getResources().getColor(android.R.color.white));
		builder.setTitleBarColor(this.getResources().getColor(zone.getColorRes()));

		builder.addCustomView(R.layout.dialog_send_sms);
		View finalView = builder.getCustomViewContainer();

		// Listeners stay null here and are replaced in onStart on the Button objects themselves,
		// so a click runs custom logic instead of the dialog's default dismiss.
		builder.setPositiveButton(R.string.pay, null);
		builder.setNeutralButton(R.string.stop, null);
		builder.setNegativeButton(R.string.close, null);

		durationMinutes = zone.durationMinutes;

		statusContainer = (ViewGroup) finalView.findViewById(R.id.status_container);
		statusText = (TextView) finalView.findViewById(R.id.status_text);
		View statusDeleteView = finalView.findViewById(R.id.status_delete);
		statusDeleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteConfirm();
			}
		});

		allDayView = (TextView) finalView.findViewById(R.id.fp_all_day);
		hoursView = (TextView) finalView.findViewById(R.id.fp_hours);
		hoursLabel = (TextView) finalView.findViewById(R.id.fp_hours_label);
		minutesView = (TextView) finalView.findViewById(R.id.fp_minutes);
		minutesLabel = (TextView) finalView.findViewById(R.id.fp_minutes_label);
		untilTimeView = (TextView) finalView.findViewById(R.id.fp_until_time);

		minusButton = (ImageButton) finalView.findViewById(R.id.fp_minus_duration);
		minusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The minus button hides once the duration is back at exactly one block, and plus
				// reappears after any step down.
				durationMinutes -= getMinusStepMinutes();
				updateDurationViews();
				plusButton.setVisibility(View.VISIBLE);
				if (durationMinutes == zone.durationMinutes) {
					v.setVisibility(View.INVISIBLE);
				}
			}
		});

		plusButton = (ImageButton) finalView.findViewById(R.id.plus_duration);
		// A zone whose first block already reaches the limit starts with plus hidden.
		if (isMaxDuration()) {
			plusButton.setVisibility(View.INVISIBLE);
		}
		plusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				durationMinutes += getPlusStepMinutes();
				updateDurationViews();
				minusButton.setVisibility(View.VISIBLE);
				if (isMaxDuration()) {
					v.setVisibility(View.INVISIBLE);
				}
			}
		});

		usHoursView = (TextView) finalView.findViewById(R.id.us_hours);
		usMinutesView = (TextView) finalView.findViewById(R.id.us_minutes);
		usSecondsView = (TextView) finalView.findViewById(R.id.us_seconds);

		TextView cityTextView = (TextView) finalView.findViewById(R.id.city);
		cityTextView.setText(city.getNameResId());
		cityTextView.setTextColor(this.getResources().getColor(zone.getColorRes()));

		zoneInfoView = (TextView) finalView.findViewById(R.id.zone_info);

		timePickerContainer = (ViewGroup) finalView.findViewById(R.id.fp_time_picker);
		durationContainer = (ViewGroup) finalView.findViewById(R.id.us_parking_duration);
		totalPriceView = (TextView) finalView.findViewById(R.id.total_price);
		smsReminderBox = (CheckBox) finalView.findViewById(R.id.fp_sms_reminder);

		dialog = builder.create();

		// Confirm dialogs restored by the FragmentManager carry no listener into this new fragment
		// instance, so they are reattached here by tag.
		if (savedInstanceState != null) {
			restoreConfirmDialogs();
		}

		return dialog;
	}

	private void restoreConfirmDialogs() {

		ConfirmDialog sendSmsDialog = (ConfirmDialog) getFragmentManager().findFragmentByTag(
				"DIALOG_CONFIRM_SEND_SMS");
		if (sendSmsDialog != null) {
			setConfirmListener(sendSmsDialog);
		}

		ConfirmDialog parkingDeleteDialog = (ConfirmDialog) getFragmentManager().findFragmentByTag(
				"DIALOG_CONFIRM_ACTIVE_PARKING_DELETE");
		if (parkingDeleteDialog != null) {
			setDeleteListener(parkingDeleteDialog);
		}
	}

	/**
	 * The tag lookup keeps a second tap from stacking another delete confirm.
	 */
	protected void showDeleteConfirm() {
		if (isAdded()) {
			String tag = "DIALOG_CONFIRM_ACTIVE_PARKING_DELETE";
			Fragment dialog = getFragmentManager().findFragmentByTag(tag);
			if (dialog == null) { // not shown yet

				ConfirmDialog confirmDialog = new ConfirmDialog();
				confirmDialog.setTitle(getString(R.string.delete));
				confirmDialog.setWarning(getString(R.string.delete_active_parking_tip));
				confirmDialog.setPositiveText(getString(R.string.yes));
				confirmDialog.setNegativeText(getString(R.string.no));
				confirmDialog.setConfirmationText(getString(R.string.delete_active_parking));
				confirmDialog.show(getFragmentManager(), tag);

				setDeleteListener(confirmDialog);
			}
		}
	}

	private void setDeleteListener(final ConfirmDialog confirmDialog) {
		confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {

			@Override
			public void onConfirm() {
				if (isAdded()) {
					// Pay tab: removes paid rows and clears the whole parkingTracker; start/stop
					// tab: removes unpaid rows and drops each from the tracker by row id. The
					// timer restart then refreshes the status at once, since its first tick has no
					// delay.
					if (activeTabId == 0) {
						saveSmsForZone(true);
						MyApplication.getInstance().parkingTracker.clear();

					} else if (activeTabId == 1) {
						saveSmsForZone(false);
					}
					startTimer();
				}
			}
		});
	}

	/**
	 * Finds stored SMS rows for this plate, city, zone and paid flag, cancels their alarms, then
	 * deletes each row.
	 */
	private void saveSmsForZone(boolean isPaidParking) {
		ArrayList<ParkingSms> smsList = ParkingSms.findSms(platesNumber, city.getSymbol(),
				zone.getZoneLetter(),
				isPaidParking);

		AppUtils.logDebug("smsArrayList.size(): " + smsList.size());
		MyApplication.getInstance().parkingManager.cancelAlarms(smsList);

		for (ParkingSms sms : smsList) {
			MyApplication.getInstance().getDatabase().deleteRow("sms", sms.rowId);

			if (!isPaidParking) {
				MyApplication.getInstance().parkingTracker.remove(sms.rowId);
			}
		}
	}

	public void setCityPos(int cityPos) {
		this.cityPos = cityPos;
	}

	public void setZonePos(int zonePos) {
		this.zonePos = zonePos;
	}

	public void setPlatesNumber(String platesNumber) {
		this.platesNumber = platesNumber;
	}

	@Override
	public void onStart() {
		super.onStart();

		// AlertDialog buttons exist only once the dialog is shown, which DialogFragment does in
		// super.onStart, so the lookups must follow it.
		Button positive = dialog.getButton(Dialog.BUTTON_POSITIVE);
		positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pay tab sends a pay SMS and the other tab a start SMS; the neutral button always
				// builds a stop SMS.
				if (activeTabId == 0) {
					showSmsConfirm(false, false);
				} else {
					showSmsConfirm(true, false);
				}
			}
		});

		stopButton = dialog.getButton(Dialog.BUTTON_NEUTRAL);
		stopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSmsConfirm(false, true);
			}
		});

		// Rerun on every onStart so the views match activeTabId after recreation.
		showTab(activeTabId);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("ACTIVE_TAB_ID_STATE_KEY", activeTabId);
	}

	@Override
	public void onResume() {
		super.onResume();
		startTimer();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopRefresh();
	}

	/**
	 * Cancels both the timer and any running task; cancelRefresh alone stops only the task.
	 */
	public void stopRefresh() {
		AppUtils.logDebug("");
		if (refreshTimer != null) {
			refreshTimer.cancel();
			cancelRefresh();
		}
	}

	/**
	 * Stopping first keeps just one timer alive; ticks fire at once and then every 1000 ms.
	 */
	private void startTimer() {
		stopRefresh();

		AppUtils.logDebug("");
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// The timer thread only posts to the UI thread, while there is an activity to post
				// to. isAdded guards against ticks that arrive after the fragment has detached.
				FragmentActivity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					public void run() {
						if (isAdded()) {
							restartRefresh();
						}
					}
				});
			}
		};

		refreshTimer = new Timer();
		refreshTimer.scheduleAtFixedRate(timerTask, 0, 1000); // 1 s

	}

	/**
	 * The previous task is cancelled before a new one starts, so this fragment runs at most one
	 * status task at a time.
	 */
	public void restartRefresh() {
		cancelRefresh();

		refreshTask = new ParkingStatusTask(this);
		refreshTask.execute();
	}

	public void cancelRefresh() {
		if (refreshTask != null) {
			refreshTask.cancel(true);
		}
	}

	/**
	 * Zone info and the hidden status box are reset on every tab switch; the tab-specific views
	 * are set by showPayTab or showStartTab.
	 */
	private void showTab(int tabPosition) {
		activeTabId = tabPosition;
		zoneInfoView.setText(AppUtils.styleBoldPrefix(buildZoneInfo()));
		statusContainer.setVisibility(View.GONE);

		if (tabPosition == 0) {

			stopButton.setVisibility(View.GONE);
			showPayTab();
		} else {
			stopButton.setVisibility(View.VISIBLE);
			showStartTab();
		}
	}

	/**
	 * 1440 minutes always counts as the limit; otherwise the cap depends on city and zone type.
	 * For example, city 0 with zone type 2 caps at 600 minutes (10 h), and cities without a case
	 * use 600.
	 */
	private boolean isMaxDuration() {
		AppUtils.logDebug("cityPos: " + cityPos + ", zone.zoneColor: " + zone.zoneType
				+ ", fpDurationInMinutes: " + this.durationMinutes);
		if (durationMinutes == 1440) {
			return true;
		}
		switch (cityPos) {
		case 0:
			if (zone.zoneType == 2) {
				return durationMinutes >= 600;
			} else if (zone.zoneType == 3) {
				return durationMinutes >= 720;
			} else if (zone.zoneType == 1) {
				return durationMinutes >= 840;
			} else if (zone.zoneType == 0) {
				return durationMinutes >= 960;
			}
			break;
		case 2:
			if (zone.zoneType == 1) {
				return (durationMinutes >= 600);
			} else {
				return (durationMinutes >= 600);
			}

		case 3:
			return (durationMinutes >= 300);
		case 5:
			return (durationMinutes >= 840);
		default:
			return (durationMinutes >= 600);
		}
		return false;
	}

	/**
	 * Integer division already floors: 150 minutes gives 2 hours, and getMinutes then gives 30.
	 */
	private int getHours() {
		return (int) Math.floor(durationMinutes / 60);
	}

	private int getMinutes() {
		return durationMinutes - getHours() * 60;
	}

	/**
	 * The default step is one zone block. In city 0 it becomes 60 above 2 hours: with a 30-minute
	 * block, 180 steps down to 120, and 120 steps down to 90. City 2 uses a fixed step per zone
	 * type (120, 30 or 20), or 60 otherwise.
	 */
	private int getMinusStepMinutes() {
		int decrementMinutes = zone.durationMinutes;
		int hours = getHours();
		int minutes = getMinutes();

		switch (cityPos) {
		case 0:
			if (hours > 2) {
				decrementMinutes = 60;
			}
			break;
		case 1:
			if (zone.zoneType == 0)
			{
				if (hours > 2) {
					decrementMinutes = 60;
				}
			} else if (zone.zoneType == 1)
			{
				if (hours > 2) {
					decrementMinutes = 60;
				}
			} else if (zone.zoneType == 3)
			{
				if (hours == 1 || hours == 2) {
					decrementMinutes = 30;
				} else if (hours > 2) {
					decrementMinutes = 60;
				}
			} else if (zone.zoneType == 4)
			{
				if (hours > 2) {
					decrementMinutes = 60;
				}
			}
			break;
		case 2:
			decrementMinutes = 0;
			if (zone.zoneType == 2) {
				decrementMinutes = 0;
			} else if (zone.zoneType == 0) {
				decrementMinutes = 120;
			} else if (zone.zoneType == 3) {
				decrementMinutes = 30;
			} else if (zone.zoneType == 1) {
				decrementMinutes = 20;
			}
			if (decrementMinutes == 0) {
				decrementMinutes = 60;
			}
			break;
		}
		return decrementMinutes;
	}

	/**
	 * Uses hours >= 2 where the minus step uses > 2, so going up from 120 and back down from 180
	 * are both 60-minute steps. In city 1 zone type 3, 30-minute steps apply from 0:30 through the
	 * second hour.
	 */
	private int getPlusStepMinutes() {
		int incrementMinutes = zone.durationMinutes;
		int hours = getHours();
		int minutes = getMinutes();

		switch (cityPos) {
		case 0:
			if (hours >= 2) {
				incrementMinutes = 60;
			}
			break;
		case 1:
			if (zone.zoneType == 0)
			{
				if (hours >= 2) {
					incrementMinutes = 60;
				}
			} else if (zone.zoneType == 1)
			{
				if (hours >= 2) {
					incrementMinutes = 60;
				}
			} else if (zone.zoneType == 3)
			{
				if ((hours == 0 && minutes == 30) || hours == 1) {
					incrementMinutes = 30;
				} else if (hours >= 2) {
					incrementMinutes = 60;
				}
			} else if (zone.zoneType == 4)
			{
				if (hours >= 2) {
					incrementMinutes = 60;
				}
			}
			break;
		case 2:
			incrementMinutes = 0;
			if (zone.zoneType == 2) {
				incrementMinutes = 0;
			} else if (zone.zoneType == 0) {
				incrementMinutes = 120;
			} else if (zone.zoneType == 3) {
				incrementMinutes = 30;
			} else if (zone.zoneType == 1) {
				incrementMinutes = 20;
			}
			if (incrementMinutes == 0) {
				incrementMinutes = 60;
			}
			break;
		}
		return incrementMinutes;
	}

	// will be called:
	// onStart
	// from touch listeners
	private void updateDurationViews() {
		allDayView.setVisibility(View.GONE);

		hoursView.setVisibility(View.GONE);
		hoursLabel.setVisibility(View.GONE);
		minutesView.setVisibility(View.GONE);
		minutesLabel.setVisibility(View.GONE);
		untilTimeView.setVisibility(View.GONE);
		smsReminderBox.setVisibility(View.GONE);

		int hours = getHours();
		int minutes = getMinutes();
		AppUtils.logDebug("hours: " + hours + ", minutes: " + minutes);

		if (durationMinutes == 1440 || (cityPos == 3 && hours == 5)) {
			allDayView.setVisibility(View.VISIBLE);
		} else {
			untilTimeView.setVisibility(View.VISIBLE);
			smsReminderBox.setVisibility(View.VISIBLE);

			if (hours > 0) {
				hoursView.setText(String.valueOf(hours));
				hoursView.setVisibility(View.VISIBLE);
				hoursLabel.setVisibility(View.VISIBLE);
			}
			if (minutes > 0) {
				minutesView.setText(String.valueOf(minutes));
				minutesView.setVisibility(View.VISIBLE);
				minutesLabel.setVisibility(View.VISIBLE);
			}
		}
		updatePrice();
		updateUntilTime();
	}

	/**
	 * With no end time set and a duration of 90 at 14:10, the label reads the order text with
	 * "15:40"; with untilMillis the extend text counts from that end time.
	 */
	public void updateUntilTime() {
		DateTime dt = new DateTime();
		int labelResId = R.string.order_until;
		if (untilMillis > 0) {
			dt = new DateTime(untilMillis);
			labelResId = R.string.extend_until;
		}

		dt = dt.plusMinutes(durationMinutes);
		String label = this.getString(labelResId, dt.toString("HH:mm"));
		untilTimeView.setText(label);
	}

	/**
	 * All-day zones keep the single block price. In city 2, hourly rates apply per zone type; zone
	 * type 1 at 2 h 40 min gives 2 * 0.90 + 0.60 = 2.40. Elsewhere, partial blocks round up: a
	 * 30-minute block at 45 minutes gives ratio 1.5, so 2 blocks are charged.
	 */
	private void updatePrice() {
		totalPrice = zone.getBlockPrice();

		AppUtils.logDebug("totalPrice #1: " + totalPrice);

		if (zone.durationMinutes != 1440) {
			if (cityPos == 2) {
				int hours = getHours();
				int minutes = getMinutes();
				if (zone.zoneType == 2) {
					totalPrice = hours * 0.30;
				} else if (zone.zoneType == 0) {
					totalPrice = hours * 0.15;
				} else if (zone.zoneType == 1) {
					if (minutes == 20) {
						totalPrice = hours * 0.90 + 0.30;
					} else if (minutes == 40) {
						totalPrice = hours * 0.90 + 0.60;
					} else {
						totalPrice = hours * 0.90;
					}
				} else if (zone.zoneType == 3) {
					if (minutes == 30) {
						totalPrice = hours * 0.60 + 0.30;
					} else {
						totalPrice = hours * 0.60;
					}
				}
			} else {
				double d_ratio = (double) durationMinutes / zone.durationMinutes;
				int i_ratio = (int) Math.ceil(d_ratio);
				totalPrice = i_ratio * zone.getBlockPrice();
			}
		}

		AppUtils.logDebug("totalPrice #2: " + totalPrice);

		// Kept so a confirmed pay SMS records the same price the user saw.
		priceText = ParkingZone.formatPrice(totalPrice, false);

		totalPriceView.setText(AppUtils.styleBoldPrefix(ParkingZone.formatPrice(totalPrice, false)));
	}

	/**
	 * Price label on the first line, then the duration label on the pay tab or the short price
	 * label on the start/stop tab.
	 */
	private String buildZoneInfo() {
		String info = zone.getPriceLabel() + "\n";

		if (activeTabId == 0) {
			info += zone.getDurationLabel();
		} else if (activeTabId == 1) {
			info += zone.getShortPriceLabel();
		}
		return info;
	}

	private void showPayTab() {
		timePickerContainer.setVisibility(View.VISIBLE);
		durationContainer.setVisibility(View.GONE);

		dialog.getButton(Dialog.BUTTON_POSITIVE).setText(R.string.pay);
		updateDurationViews();
	}

	/**
	 * The reminder box is hidden, and updateElapsedTime(0) shows zero time and the price of one
	 * 12-minute unit.
	 */
	private void showStartTab() {
		timePickerContainer.setVisibility(View.GONE);
		durationContainer.setVisibility(View.VISIBLE);

		dialog.getButton(Dialog.BUTTON_POSITIVE).setText(R.string.start);

		smsReminderBox.setVisibility(View.GONE);

		updateElapsedTime(0);
	}

	/**
	 * Start and stop texts are the zone letter and plate after "Start"/"Stop", with a "u" prefix
	 * when the city symbol equals "PS". A pay text is symbol, time, zone and plate, plus " P" or "
	 * NP" only while the reminder box is shown; a 90-minute duration puts "1.3 " before the zone
	 * letter.
	 */
	private String buildSmsText(boolean isStartSMS, boolean isStopSMS) {
		String smsText = "";
		if (isStartSMS) {
			if (city.getSymbol().equals("PS")) {
				smsText = "uStart " + zone.getZoneLetter() + " " + platesNumber;
			} else {
				smsText = "Start " + zone.getZoneLetter() + " " + platesNumber;
			}
		} else if (isStopSMS) {
			if (city.getSymbol().equals("PS")) {
				smsText = "uStop " + zone.getZoneLetter() + " " + platesNumber;
			} else {
				smsText = "Stop " + zone.getZoneLetter() + " " + platesNumber;
			}
		} else {
			String p = "";
			if (smsReminderBox.isShown()) {
				if (smsReminderBox.isChecked()) {
					p = " P";
				} else {
					p = " NP";
				}
			}
			smsText = city.getSymbol() + " " + buildSmsTime() + zone.getZoneLetter() + " "
					+ platesNumber + p;
		}
		return smsText;
	}

	/**
	 * Zero or all-day durations add no time part, so the zone letter follows the symbol directly.
	 * Minutes go after the point as hundredths: 2 h 20 gives 2.2 and sends "2.2", while 2 h 05
	 * gives "2.05".
	 */
	private String buildSmsTime() {
		String smsTime = "";
		if (durationMinutes > 0 && durationMinutes != 1440) {
			int hours = getHours();
			int minutes = getMinutes();
			AppUtils.logDebug("hours: " + hours + ", minutes: " + minutes);
			// duration is sent as "hours.minutes"
			double time = hours + minutes / 100.0;
			AppUtils.logDebug("time: " + time);

			smsTime = formatNumber(time);

			if (cityPos == 2) {
				if (time == 0.2) {
					smsTime = "0.2";
				} else if (time == 0.3) {
					smsTime = "0.3";
				} else if (time == 0.4) {
					smsTime = "0.4";
				} else if (time == 1) {
					smsTime = "1";
				} else if (time == 2) {
					smsTime = "2";
				}
			}
			smsTime += " ";
		}
		return smsTime;
	}

	/**
	 * The text is fixed now and stored on the ConfirmDialog, so the listener reads back exactly
	 * what the user confirmed, even after recreation.
	 */
	private void showSmsConfirm(boolean isStartSMS, boolean isStopSMS) {
		if (isAdded()) {
			String tag = "DIALOG_CONFIRM_SEND_SMS";
			Fragment dialog = getFragmentManager().findFragmentByTag(tag);
			if (dialog == null) { // not shown yet

				String smsText = buildSmsText(isStartSMS, isStopSMS);
				final ConfirmDialog confirmDialog = new ConfirmDialog();
				confirmDialog.setSmsText(smsText);
				confirmDialog.setTitle(getString(R.string.send_sms));
				confirmDialog.setWarning(getString(R.string.send_sms_warning));
				confirmDialog.setPositiveText(getString(R.string.yes));
				confirmDialog.setNegativeText(getString(R.string.no));

				String confirmMsg = getString(R.string.send_sms_confirm, smsText,
						AppUtils.getProviderNumber(getActivity(), city));

				confirmDialog.setConfirmationText(confirmMsg);
				confirmDialog.show(getFragmentManager(), tag);

				setConfirmListener(confirmDialog);
			}
		}
	}

	/**
	 * getSmsText is read from the dialog rather than rebuilt, so a duration changed after the
	 * confirm opened does not alter what is sent.
	 */
	private void setConfirmListener(final ConfirmDialog confirmDialog) {
		confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {

			@Override
			public void onConfirm() {
				if (isAdded()) {
					final String smsText = confirmDialog.getSmsText();
					// Only a sent pay-tab SMS is a parking of the duration and price shown.
					if (saveAndSendSms(smsText) && activeTabId == 0) ParkingData.saveParkHistory(
							getActivity(),
							Transaction.createFromPlate(
									System.currentTimeMillis(),
									platesNumber,
									zone.getColorHex(),
									getHours() + " h " + getMinutes() + " min",
									priceText,
									AppData.lastSelectedCity));

					// Tracking runs on every confirm, including start, stop and SMS that could not
					// be saved.
					MyApplication.getTracker().trackParkingStart(
							"SMS Module Screen",
							TimePickerUtils.toSeconds(getHours(), getMinutes()),
							true);
				}
			}
		});
	}

	/**
	 * Stop texts insert nothing; they reuse the open start row (duration 0, not stopped) for this
	 * plate, city and zone, and send the SMS with that row's id.
	 */
	private boolean saveAndSendSms(String smsText) {
		int rowId = -1;
		if (smsText.startsWith("Stop") || smsText.startsWith("uStop")) {
			String where = "WHERE city_symbols='" + city.getValidSymbol() + "'"
					+ " AND plates_number=" + DatabaseUtils.sqlEscapeString(String.valueOf(platesNumber))
					+ " AND zone_symbol='" + zone.getZoneLetter()
					+ "'"
					+ " AND duration_in_minutes='0'"
					+ " AND stopped_millis='0'";

			Cursor c = MyApplication.getInstance().getDatabase().queryFirst("sms", where);
			// Only the first matching row is read, and the cursor is closed whether or not one was
			// found.
			if (c.getCount() > 0) {
				ParkingSms parkingSms = new ParkingSms(c);
				rowId = parkingSms.rowId;
			}
			c.close();

			if (rowId == -1) {
				AppUtils.showToast(getString(R.string.error_start_sms_not_found), Toast.LENGTH_SHORT);
			}

		} else {
			rowId = insertSmsRecord(smsText);

			if (rowId == -1) {
				AppUtils.showToast(getString(R.string.error_saving_to_database), Toast.LENGTH_SHORT);
			}
		}
		AppUtils.logDebug("rowId: " + rowId);
		// rowId -1 means no row could be found or inserted, so no SMS is sent and the error toast
		// above stays.
		if (rowId != -1) {
			MyApplication.getInstance().smsSender.sendSms(AppUtils.getProviderNumber(getActivity(), city), smsText, rowId);
			AppUtils.showToast(getString(R.string.sms_sent_wait_for_confirmation), Toast.LENGTH_SHORT);
		}
		return rowId != -1;
	}

	/**
	 * Start/stop rows store duration 0, which is what the stop lookup matches. City 3 at 5 hours
	 * is stored as 1440, matching the all-day display. The insert result is cast to int and
	 * returned as the row id, with -1 treated as failure by the caller.
	 */
	private int insertSmsRecord(String smsText) {

		int durationInMinutesToSave = 0;
		if (activeTabId == 0) {
			durationInMinutesToSave = durationMinutes;
			int hours = getHours();
			if (cityPos == 3 && hours == 5) {
				durationInMinutesToSave = 1440;
			}
		}

		ContentValues cv = new ContentValues();

		cv.put("plates_number", platesNumber);
		cv.put("city_symbols", city.getSymbol());
		cv.put("zone_symbol", zone.getZoneLetter());
		cv.put("text", smsText);
		cv.put("duration_in_minutes", durationInMinutesToSave);
		cv.put("inserted_millis", new DateTime().getMillis());
		cv.put("sent_millis", 0);
		cv.put("delivered_millis", 0);

		return (int) MyApplication.getInstance().getDatabase().insert("sms", cv);
	}

	/**
	 * Charges one 12-minute unit per started interval, counting the first: 0 to 11 minutes pays
	 * one unit, and 25 minutes pays floor(25/12) + 1 = 3 units. A start time of 0 or less shows
	 * zeros.
	 */
	public void updateElapsedTime(long lastStartTime) {
		int hours = 0;
		int minutes = 0;
		int seconds = 0;
		int totalMinutes = 0;

		if (lastStartTime > 0) {
			long time = new DateTime().getMillis();
			totalMinutes = AppUtils.minutesBetween(lastStartTime, time);

			Period p = AppUtils.periodBetween(lastStartTime, time);

			hours = p.getHours();
			minutes = p.getMinutes();
			seconds = p.getSeconds();
		}

		usHoursView.setText(String.valueOf(hours));
		usMinutesView.setText(String.valueOf(minutes));
		usSecondsView.setText(String.valueOf(seconds));

		double usPrice = zone.getTwelveMinutePrice() * (Math.floor(totalMinutes / 12) + 1);

		totalPriceView.setText(AppUtils.styleBoldPrefix(ParkingZone.formatPrice(usPrice, false)));
	}
}
