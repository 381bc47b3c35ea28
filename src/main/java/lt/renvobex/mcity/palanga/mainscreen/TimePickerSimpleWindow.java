/*
 * Shows a slide-in window of quick parking-length choices (1, 2, 3 or 5 hours, the rest of the
 * paid day, or an advanced picker) and writes the chosen length into the shared ParkingSession.
 * onAttached derives the order's fixed time from the running transaction's auto-stop time, wires
 * the buttons, highlights the one that matches the order and registers for timer ticks, which
 * onDestroy unregisters. A click measures the hours left in the zone's paid window, updates the
 * order and the static TimePickerController fields, then either closes the window or, for an
 * active transaction, asks the counter service to move its stop time. While that request is
 * pending, a full-screen touch blocker is shown and a loader appears after one second; both are
 * cleared in onResult or onError.
 */
package lt.renvobex.mcity.palanga.mainscreen;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import java.util.Calendar;

import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.model.Timer2;
import lt.renvobex.mcity.palanga.transaction.Transaction;
import lt.renvobex.mcity.palanga.transaction.TransactionCallback;
import lt.renvobex.mcity.palanga.dialogs.FinishDialog;
import lt.renvobex.mcity.palanga.service.CounterService;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.slider.SlideWindow;
import lt.renvobex.mcity.palanga.TimePicker.TimePickerController;
import lt.renvobex.mcity.palanga.TimePicker.TimePickerUtils;
import lt.renvobex.mcity.palanga.util.Logger;
import lt.renvobex.mcity.palanga.util.NetworkUtils;
import lt.renvobex.mcity.palanga.util.ParkingData;

public class TimePickerSimpleWindow extends SlideWindow implements
		TransactionCallback, Timer2.TimeListener {
	/**
	 * Receives close, loading and menu requests, and is told about a deleted transaction when a
	 * result for action 205 arrives.
	 */
	MainListener listener;
	/**
	 * The session the buttons edit; if it is null or has no zone, onAttached and onTick close the
	 * window.
	 */
	ParkingSession order;
	/**
	 * Not cancelable by the user; it is shown only through dialogHandler and is cancelled in
	 * onResult and onError.
	 */
	private ProgressDialog loadingDialog;

	// stores the touch blocker view
	private View touchBlocker;
	// stores the parent layout
	private FrameLayout contentLayout;
	
	public TimePickerSimpleWindow(Context context, int resourseId,
			MainListener listener, ParkingSession order) {
		super(context, resourseId);
		this.listener = listener;
		this.order = order;
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setCancelable(false);
		loadingDialog.setMessage(context.getResources().getString(
				R.string.message_default_loader));
		// The activity's root content FrameLayout, so a view added here with MATCH_PARENT covers
		// the whole screen.
		contentLayout = (FrameLayout) getActivity().findViewById(
				android.R.id.content);
	}

	/**
	 * These are assigned only in onAttached when the order has a zone, so refreshButtons must not
	 * run before that.
	 */
	View hour1Button, hours2Button, hours3Button, hours5Button, dayButton,
			advancedButton;

	/**
	 * Converts the transaction start and the requested stop from seconds to milliseconds and sends
	 * the update only if some paid zone time lies between them. The service reports back through
	 * onResult or onError, with this window passed as the callback.
	 */
	private void extendTransaction(Transaction t, long timeInSeconds) {
		if (!NetworkUtils.isNetworkAvailable(getContext())) {
			// No internet
			listener.hideLoading();
			FinishDialog.showFinishable(getContext(), getContext()
					.getResources().getString(R.string.error_no_internet),
					false);
		} else {
			long startTime = t.startTimeSeconds * 1000L;
			long stopTime = timeInSeconds * 1000L;
			Zone z = ParkingData.getZoneById(getContext(), t.zoneId);
			if (TimePickerUtils.hasPaidTimeBetween(startTime, stopTime, z)) {
				ServiceController.getService(getContext())
						.updateTransactionTime(t.id, timeInSeconds, this);
				// The loader is delayed by 1000 ms, so a response that arrives sooner removes the
				// pending message and the loader never appears; the blocker stops further clicks
				// until then.
				dialogHandler.sendEmptyMessageDelayed(0, 1000);
				addTouchBlocker();
			} else {
				// No paid time
				FinishDialog.showFinishable(getContext(), getContext()
						.getResources().getString(
								R.string.message_no_time_selected), false);
			}
		}
	}

	/**
	 * adds a touch blocker over the app
	 */
	private void addTouchBlocker() {
		touchBlocker = null;
		View view = new View(getContext());
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch event, so views beneath the blocker never
				// receive them.
				return true;
			}
		});
		touchBlocker = view;
		// add to content layout
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		contentLayout.addView(touchBlocker, params);
	}

	/**
	 * Removes the touch blocker if present
	 */
	private void removeTouchBlocker() {

		// Called from both onResult and onError, so the blocker is removed whatever the outcome.
		contentLayout.removeView(touchBlocker);
	}

	@Override
	public void onAttached() {
		super.onAttached();
		if (order != null && order.getZone() != null) {
			// update order with autoStop time
			CounterService service = ServiceController.getService(getContext());
			if (service != null) {
				Transaction currentTransaction = service
						.getCurrentTransaction();
				if (currentTransaction != null) {
					// autoStopTime is in seconds, while the order's start time is in milliseconds.
					// The minutes between auto-stop and the timer value (read as milliseconds) are
					// rounded to the nearest multiple of 12. For example, 137 minutes gives 11
					// intervals with remainder 5, which is 132; 138 minutes has remainder 6 and
					// rounds up to 144.
					order.setStartTime(currentTransaction.autoStopTime * 1000L);
					int minutesDif = (int) ((currentTransaction.autoStopTime - (service
							.getTimerValue() / 1000L)) / 60L);
					int intervals = minutesDif / 12;
					if (minutesDif % 12 >= 6) {
						intervals++;
					}
					order.setFixedTime(intervals * 12);
				}
			}

			hour1Button = findView(R.id.ts_1hour);
			hours2Button = findView(R.id.ts_2hours);
			hours3Button = findView(R.id.ts_3hours);
			hours5Button = findView(R.id.ts_5hours);
			dayButton = findView(R.id.ts_day);
			advancedButton = findView(R.id.ts_advanced);

			hour1Button.setOnClickListener(buttonClickListener);
			hours2Button.setOnClickListener(buttonClickListener);
			hours3Button.setOnClickListener(buttonClickListener);
			hours5Button.setOnClickListener(buttonClickListener);
			dayButton.setOnClickListener(buttonClickListener);
			advancedButton.setOnClickListener(buttonClickListener);
			refreshButtons();
			// Registered only on this branch; onDestroy removes it.
			ServiceController.getService(getContext()).addTimerListener(this);
		} else {
			listener.onSideClosed();
			listener.hideLoading();
		}
	

	}

	@Override
	public void onDestroy() {
		// Stops the tick callbacks before teardown, so a closed window no longer reacts to them.
		ServiceController.getService(getContext()).removeTimerListener(this);
		super.onDestroy();
	}

	/**
	 * Resets all six buttons to their normal background and icon, then highlights exactly one. The
	 * max fixed time is checked before the fixed hour values, so it wins if it equals one of them.
	 * Any other length, such as 144 from the rounding in onAttached, highlights the advanced
	 * button.
	 */
	private void refreshButtons() {
		hour1Button.setBackgroundResource(R.drawable.list_item_selector);
		((ImageView) findView(R.id.ts_1hour_image))
				.setImageResource(R.drawable.t_simple_icon);

		hours2Button.setBackgroundResource(R.drawable.list_item_selector);
		((ImageView) findView(R.id.ts_2hours_image))
				.setImageResource(R.drawable.t_simple_icon);

		hours3Button.setBackgroundResource(R.drawable.list_item_selector);
		((ImageView) findView(R.id.ts_3hours_image))
				.setImageResource(R.drawable.t_simple_icon);

		hours5Button.setBackgroundResource(R.drawable.list_item_selector);
		((ImageView) findView(R.id.ts_5hours_image))
				.setImageResource(R.drawable.t_simple_icon);

		dayButton.setBackgroundResource(R.drawable.list_item_selector);
		((ImageView) findView(R.id.ts_day_image))
				.setImageResource(R.drawable.t_simple_icon);

		advancedButton.setBackgroundResource(R.drawable.list_item_selector);
		((ImageView) findView(R.id.ts_advanced_image))
				.setImageResource(R.drawable.t_more_icon);

		if (!order.getCustomTime() && order.getAutoAdjusted()) {
			long minutes = order.getFixedTime();
			// is fixed time button
			if (minutes == order.getMaxFixedTime()) {
				// whole day is selected

				highlightButton(dayButton);
				((ImageView) findView(R.id.ts_day_image))
						.setImageResource(R.drawable.t_simple_icon_pressed);
			} else if (minutes == 300) {

				highlightButton(hours5Button);
				((ImageView) findView(R.id.ts_5hours_image))
						.setImageResource(R.drawable.t_simple_icon_pressed);
			} else if (minutes == 180) {
				highlightButton(hours3Button);
				((ImageView) findView(R.id.ts_3hours_image))
						.setImageResource(R.drawable.t_simple_icon_pressed);
			} else if (minutes == 120) {
				highlightButton(hours2Button);
				((ImageView) findView(R.id.ts_2hours_image))
						.setImageResource(R.drawable.t_simple_icon_pressed);
			} else if (minutes == 60) {
				((ImageView) findView(R.id.ts_1hour_image))
						.setImageResource(R.drawable.t_simple_icon_pressed);
				highlightButton(hour1Button);
			} else {
				// custom time is selected
				((ImageView) findView(R.id.ts_advanced_image))
						.setImageResource(R.drawable.t_more_icon_pressed);
				highlightButton(advancedButton);
			}
		} else {
			// custom time is selected
			((ImageView) findView(R.id.ts_advanced_image))
					.setImageResource(R.drawable.t_more_icon_pressed);
			highlightButton(advancedButton);
		}

	}

	public void highlightButton(View v) {
		v.setBackgroundResource(R.drawable.list_item_hover);
	}

	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// True only when the service exists and has a current transaction.
			boolean isActive = false;
			CounterService service = ServiceController.getService(getContext());
			Transaction currentTransaction = null;

			if (service != null) {
				currentTransaction = service.getCurrentTransaction();
				if (currentTransaction != null) {
					isActive = true;
				} else {
					isActive = false;

				}
			}

			// This timer value, in milliseconds, serves as "now" for every calculation below.
			long currentTime = ServiceController.getService(getContext())
					.getTimerValue();

			int availableHours = getAvailableHours(currentTime);

			// -2 from getAvailableHours means the order has no zone.
			if (availableHours == -2) {
				// no zone is set
				FinishDialog.showFinishable(getContext(), getContext()
						.getResources().getString(R.string.error_unknown_error),
						false);
				listener.hideLoading();
				listener.onWindowClosed();
				return;
			}

			// -1 means the paid window has already ended; for an active transaction only the
			// advanced button gets past this point.
			if (availableHours == -1 && isActive && v.getId() != R.id.ts_advanced) {
			
				// isActive parking is timed out
				FinishDialog.showFinishable(getContext(), getContext()
						.getResources().getString(
								R.string.message_parking_time_is_over), false);
				return;
			}

			switch (v.getId()) {
			case R.id.ts_1hour:
				// When fewer hours remain than the button offers and nothing is active, the
				// default timing is used instead. With an active transaction the full request is
				// applied: for example, with 2 hours left, the 3-hour button sets 3 hours and caps
				// savedHour at 2.
				if (availableHours < 1 && !isActive) {
					applyDefaultTime(currentTime, availableHours);
				} else {
					// is zone's valid time
					applyTimeSelection(currentTime, 1, availableHours);
				}
				MyApplication.getAnalytics().trackTimeChange(
						"Autostop Simple Screen", 3600);
				// For an active transaction, the order's current time in seconds becomes the new
				// stop time sent to the service; otherwise the window simply closes.
				if (isActive) {
					extendTransaction(currentTransaction,
							TimePickerSimpleWindow.this.order.getCurrentTimeSeconds());
				} else {
					listener.onWindowClosed();
				}
			
				break;
			case R.id.ts_2hours:
				if (availableHours < 2 && !isActive) {
					applyDefaultTime(currentTime, availableHours);
				} else {
					// is zone's valid time
					applyTimeSelection(currentTime, 2, availableHours);
				}
				

				MyApplication.getAnalytics().trackTimeChange(
						"Autostop Simple Screen", 3600 * 2);
				if (isActive) {
					extendTransaction(currentTransaction,
							TimePickerSimpleWindow.this.order.getCurrentTimeSeconds());
				} else {
					listener.onWindowClosed();
				}
			
				break;
			case R.id.ts_3hours:
				if (availableHours < 3 && !isActive) {
					applyDefaultTime(currentTime, availableHours);
				} else {
					// is zone's valid time
					applyTimeSelection(currentTime, 3, availableHours);
				}
				
				MyApplication.getAnalytics().trackTimeChange(
						"Autostop Simple Screen", 3600 * 3);
				if (isActive) {
					extendTransaction(currentTransaction,
							TimePickerSimpleWindow.this.order.getCurrentTimeSeconds());
				} else {
					listener.onWindowClosed();
				}

				break;
			case R.id.ts_5hours:
				if (availableHours < 5 && !isActive) {
					applyDefaultTime(currentTime, availableHours);
				} else {
					// is zone's valid time
					applyTimeSelection(currentTime, 5, availableHours);
				}
				MyApplication.getAnalytics().trackTimeChange(
						"Autostop Simple Screen", 3600 * 5);
				if (isActive) {
					extendTransaction(currentTransaction,
							TimePickerSimpleWindow.this.order.getCurrentTimeSeconds());
				} else {
					listener.onWindowClosed();
				}
				break;
			case R.id.ts_day:
				// Always uses the default timing; the analytics duration is availableHours hours,
				// that is, the time left in the paid window.
				applyDefaultTime(currentTime, availableHours);
				MyApplication.getAnalytics().trackTimeChange(
						"Autostop Simple Screen", 3600 * availableHours);
				if (isActive) {
					extendTransaction(currentTransaction,
							TimePickerSimpleWindow.this.order.getCurrentTimeSeconds());
				} else {
					listener.onWindowClosed();
				}
			
				break;
			case R.id.ts_advanced:
				MyApplication.getAnalytics().trackEvent("Autostop Simple Screen",
						"Buttons", "Click", "Time Advanced Button");
				// Hands off to the listener's menu without changing the order here.
				listener.onMenuRequested();
				break;
			default:
				break;
			}

			// Runs after every click so the highlight follows the order's new fixed or custom
			// state.
			refreshButtons();

		}
	};

	/**
	 * Stop time is now plus hours × 3,600,000 ms; for 5 hours that is 18,000,000, well within int
	 * range. When the pay window crosses midnight and there is no paid time in the range, the
	 * order is left unchanged. Otherwise it is written, and autoAdjusted records whether paid time
	 * was found; false makes refreshButtons highlight the advanced button.
	 */
	private void applyTimeSelection(long currentTime, int hours,
			int availableHours) {
		int minutes = hours * 60;
		long stopTime = currentTime + (minutes * 60 * 1000);
		Zone zone = order.getZone();
		Boolean invertResult = zone.endTime.hours < zone.startTime.hours;
		boolean isTimeValid = TimePickerUtils.hasPaidTimeBetween(currentTime,
				stopTime, order.getZone());

		if (!invertResult || isTimeValid) {
			order.setAutoAdjusted(isTimeValid);
			// arguments are ok, set the order
			order.setStartTime(stopTime);
			
			order.setFixedTime(minutes);
			
			// savedHour is capped at the hours remaining: 5 requested with 3 available gives
			// savedHour 3, while hourIndex stays 5.
			if (hours > availableHours) {
				TimePickerController.savedHour = availableHours;
			} else {
				TimePickerController.savedHour = hours;
			}
			TimePickerController.savedMinute = 0;
			
			TimePickerController.hourIndex = hours;
			TimePickerController.minuteIndex = 0;
			order.setStatus(1001);
			order.setCustomTime(false);

		}
	}

	/**
	 * Leaves the order timing to TimePickerUtils.applyOrderTiming and sets the picker to
	 * availableHours + 1 hours and 5 minutes, for example 3 becomes 4; with no whole hour left the
	 * hour is 0.
	 */
	private void applyDefaultTime(long currentTime, int availableHours) {

		Calendar cal = Calendar
				.getInstance(TimePickerUtils.getVilniusTimeZone());
		cal.setTimeInMillis(currentTime);
		TimePickerUtils.applyOrderTiming(currentTime, order);

		TimePickerController.savedHour = availableHours == 0 ? 0
				: availableHours + 1;
		TimePickerController.savedMinute = 5;
		order.setStatus(1001);
		order.setCustomTime(false);

	}

	/**
	 * Sets a Vilnius-zone calendar at "now" to the zone's end hour and minute, keeping the current
	 * seconds and milliseconds, and counts the whole hours left, truncated. With an end of 20:00
	 * and now 16:40, 3 h 20 min remain, so the result is 3. If the end has passed the result is
	 * -1; if there is no zone it is -2.
	 */
	private int getAvailableHours(long currentTime) {
		Zone zone = order.getZone();
		int result = -2;
		if (zone != null) {
			Boolean invertResult = zone.endTime.hours < zone.startTime.hours;
			Calendar cal = Calendar
					.getInstance(TimePickerUtils.getVilniusTimeZone());
			cal.setTimeInMillis(currentTime);
			if (invertResult) {
				// end of pay time is actually going into next day
				// When the pay window ends before it starts, the end lies on the next day, so the
				// calendar moves forward a day before the end hour and minute are set.
				cal.add(Calendar.DATE, 1);
			}
			cal.set(Calendar.HOUR_OF_DAY, zone.endTime.hours);
			cal.set(Calendar.MINUTE, zone.endTime.minutes);
			// For a window that crosses midnight, such as 22:00 to 06:00 at 23:00, the end is
			// tomorrow at 06:00, giving 7 hours.
			long timeLeft = cal.getTimeInMillis() - currentTime;
			if (timeLeft <= 0) {
				result = -1;
			} else {
				long hour = 1000 * 60 * 60; // an hour
				result = (int) (timeLeft / hour);
			}
		}
		return result;
	}

	@Override
	public void onResult(int action, Transaction transaction) {
		// Drops the pending delayed show so the loader cannot appear after the response has
		// already arrived.
		dialogHandler.removeCallbacksAndMessages(null);
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
		removeTouchBlocker();
		// Only action 205 is forwarded to the listener, as a deleted transaction.
		if (action == 205) {
			if (listener != null) {
				listener.onTransactionDeleted(transaction);
				
			} else {
				Logger.error("TimePickerSimpleWindow",
						"MainWindowListener is null!");
			}
		}
	}

	@Override
	public void onError(int action, String message, String id) {
		dialogHandler.removeCallbacksAndMessages(null);
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
		removeTouchBlocker();
		// Only errors for action 205 are shown to the user; other actions just clear the loader
		// and the blocker.
		if (action == 205) {
			FinishDialog.showFinishable(getContext(), message, false);
		}
	}

	/**
	 * Created without an explicit Looper, so it runs on the thread that built the window; any
	 * message shows the loader.
	 */
	Handler dialogHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			loadingDialog.show();
			super.handleMessage(msg);
		}

	};

	@Override
	public void onTick(long time) {
		// listens to service events
		if(order == null || order.getZone() == null){
			// no parking set up, close controller
			listener.onSideClosed();
			listener.hideLoading();
		}
	}

}
