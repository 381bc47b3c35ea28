/*
 * Runs the reminder settings screen: an SMS reminder switch, a push reminder switch and three
 * interval buttons. onAttached picks the framework Switch widgets or the custom legacy switches by
 * SDK level, then binds the interval buttons. Push and interval choices go straight into AppData
 * and the prefs manager. During an active transaction an SMS change goes to the service through
 * setSmsAllowed, with this window as callback. A full-screen blocker takes all touches meanwhile
 * and a loader appears after one second, until onResult or onError clears both and sets the
 * switch. Without a transaction the choice is stored on the session and in AppData.
 */
package lt.renvobex.mcity.palanga.mainscreen;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.dialogs.FinishDialog;
import lt.renvobex.mcity.palanga.dialogs.OkDialog;
import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.transaction.Transaction;
import lt.renvobex.mcity.palanga.transaction.TransactionCallback;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.slider.SlideWindow;
import lt.renvobex.mcity.palanga.switchers.BaseSwitch;
import lt.renvobex.mcity.palanga.switchers.NotificationSwitch;
import lt.renvobex.mcity.palanga.switchers.SMSSwitch;
import lt.renvobex.mcity.palanga.util.ParkingData;
import lt.renvobex.mcity.palanga.views.ResizableTextView;

public class ReminderWindow extends SlideWindow implements View.OnClickListener, TransactionCallback{
	
	
	/**
	 * The three interval buttons; selectInterval marks one of them as selected and gives it a
	 * different color from the other two.
	 */
	ResizableTextView halfHourButton;
	
	ResizableTextView hourButton;
	
	ResizableTextView twoHourButton;
	
	MainListener callback;
	
	/**
	 * Framework switches, created from code on SDK levels from ICE_CREAM_SANDWICH up; older levels
	 * use the legacy custom switches instead.
	 */
	Switch smsSwitch;
	SMSSwitch legacySmsSwitch;
	
	Switch pushSwitch;
	NotificationSwitch legacyPushSwitch;
	
	ParkingSession order;
	
	private FrameLayout contentFrame;
	
	/**
	 * Used on the legacy path when no transaction existed at attach: the choice only updates the
	 * session and AppData, and there is no server call.
	 */
	BaseSwitch.OnSwitchListener legacySmsListener = new BaseSwitch.OnSwitchListener() {
		
		@Override
		public void onSwitch(boolean on) {
			order.setTimeSet(on);
			AppData.sms = on;
			AppData.saveAppData(getContext());
			callback.onRefreshRequested();
		}
	};
	
	/**
	 * SMS state (1 or 0) last sent to the server; onResult compares the returned state with it,
	 * and onError's dialog uses it to rebuild the old state when the transaction is gone.
	 */
	private int lastSmsStatus;
	
	// set before the switch is changed from code, so the next change event is skipped
	private boolean ignoreSwitchChange = false;
	
	/**
	 * Not cancelable, so it stays up until onResult or onError cancels it.
	 */
	private ProgressDialog loader;
	
	// shows the loader when the reminder update is still running after a delay
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Reached only if the delayed message was not removed first; onResult and onError
			// remove pending messages, so a reply within one second never shows the loader.
			loader.show();
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Created once and reused; addBlocker puts it on the content frame and removeBlocker takes it
	 * off again.
	 */
	private View blocker;
	
	/**
	 * Used on the legacy path when a transaction existed at attach; it runs the same steps as the
	 * server branch of onSmsSwitchChanged and also sends the analytics event.
	 */
	BaseSwitch.OnSwitchListener smsListener = new BaseSwitch.OnSwitchListener() {
		
		@Override
		public void onSwitch(boolean on) {
			// After a server reply the switch is changed from code with this flag set; skipping
			// here keeps that change from being sent back to the server.
			if(ignoreSwitchChange) {
				ignoreSwitchChange = false;
				return;
			}
			MyApplication.getAnalytics().trackToggle(
					"Reminders Screen",
					"User Inputs",
					"Switch",
					"SMS Reminder", on);
			// With no active transaction this listener records the analytics event and changes
			// nothing else.
			Transaction currentTransaction = ServiceController.getService(getContext()).getCurrentTransaction();
			if(currentTransaction != null) {
				currentTransaction.smsReminder = on ? 1:0;
				lastSmsStatus = currentTransaction.smsReminder;
				ServiceController.getService(getContext()).setSmsAllowed(currentTransaction.id, on, ReminderWindow.this);
				// The loader shows one second from now unless the reply arrives first.
				handler.sendEmptyMessageDelayed(0, 1000L);
				addBlocker();
				callback.onRefreshRequested();
			}
			
		}
	};

	public ReminderWindow(Context context, int resourseId,
			ParkingSession order, MainListener callback) {
		super(context, resourseId);
		this.order = order;
		this.callback = callback;
		// The activity's content frame, which holds the blocker above all other views while an SMS
		// update is pending.
		contentFrame = (FrameLayout) getActivity().findViewById(android.R.id.content);
		
		loader = new ProgressDialog(context);
		loader.setCancelable(false);
		loader.setMessage(context.getResources().getString(R.string.message_default_loader));
	}
	
	// full-screen view that swallows all touches while an update is pending
	private void addBlocker() {
		if(blocker == null) {
			View view = new View(getContext());
			view.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes every touch, so nothing beneath the blocker can
					// react while the update runs.
					return true;
				}
			});
			blocker = view;
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		contentFrame.addView(blocker, params);
	}
	
	private void removeBlocker() {
		contentFrame.removeView(blocker);
	}
	
	@Override
	public void onAttached() {
		super.onAttached();
		// The framework Switch widget exists only from ICE_CREAM_SANDWICH on, so older devices use
		// the custom switches already in the layout.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setupLegacySwitches();
		}else {
			setupPushSwitch();
			setupSmsSwitch();
		}
		// Bound after the switches; the buttons start enabled or disabled according to the stored
		// push setting.
		bindIntervalButtons();
			    
	}
	
	
	private void bindIntervalButtons() {
		halfHourButton = (ResizableTextView) findView(R.id.switch_button_title_1);
		hourButton = (ResizableTextView) findView(R.id.switch_button_title_2);
		twoHourButton = (ResizableTextView) findView(R.id.switch_button_title_3);
	    // Re-applies and re-saves the stored interval first; if push reminders are off,
	    // disableIntervalButtons then repaints the colors.
	    selectInterval(AppData.notificationInterval);
	    if(AppData.notificationReminder) {
	    	enableIntervalButtons();
	    }else {
	    	disableIntervalButtons();
	    }
	    halfHourButton.setOnClickListener(this);
	    hourButton.setOnClickListener(this);
	    twoHourButton.setOnClickListener(this);
	}
	
	private void selectInterval(long notifyInterval) {
		// Only these three values change the buttons; any other value leaves them as they are but
		// is still stored and passed to the prefs manager below.
		if(notifyInterval == 1800000L) {
			halfHourButton.setSelected(true);
			hourButton.setSelected(false);
			twoHourButton.setSelected(false);
			halfHourButton.setTextColor(Color.parseColor("#FFFFFF"));
			hourButton.setTextColor(Color.parseColor("#2795fd"));
			twoHourButton.setTextColor(Color.parseColor("#2795fd"));
		}else if(notifyInterval == 3600000L) {
			halfHourButton.setSelected(false);
			hourButton.setSelected(true);
			twoHourButton.setSelected(false);
			halfHourButton.setTextColor(Color.parseColor("#2795fd"));
			hourButton.setTextColor(Color.parseColor("#FFFFFF"));
			twoHourButton.setTextColor(Color.parseColor("#2795fd"));
		}else if(notifyInterval == 7200000L) {
			halfHourButton.setSelected(false);
			hourButton.setSelected(false);
			twoHourButton.setSelected(true);
			halfHourButton.setTextColor(Color.parseColor("#2795fd"));
			hourButton.setTextColor(Color.parseColor("#2795fd"));
			twoHourButton.setTextColor(Color.parseColor("#FFFFFF"));
		}
		// Every call saves the value, including calls from bindIntervalButtons and
		// enableIntervalButtons that only restore the stored one.
		AppData.notificationInterval = notifyInterval;
		AppData.saveAppData(getContext());
		
		MyApplication.getPrefsManager().setNotificationInterval(notifyInterval);
	}
	
	private void disableIntervalButtons() {
		halfHourButton.setEnabled(false);
		hourButton.setEnabled(false);
		twoHourButton.setEnabled(false);
		// The stored interval's button keeps the highlight color and the other two get the
		// disabled color, so the choice stays visible while clicks are off.
		if(AppData.notificationInterval == 1800000L) {
			halfHourButton.setTextColor(Color.parseColor("#FFFFFF"));
			hourButton.setTextColor(Color.parseColor("#D3D3D3"));
			twoHourButton.setTextColor(Color.parseColor("#D3D3D3"));
		}else if(AppData.notificationInterval == 3600000L) {
			halfHourButton.setTextColor(Color.parseColor("#D3D3D3"));
			hourButton.setTextColor(Color.parseColor("#FFFFFF"));
			twoHourButton.setTextColor(Color.parseColor("#D3D3D3"));
		}else if (AppData.notificationInterval == 7200000L){
			halfHourButton.setTextColor(Color.parseColor("#D3D3D3"));
			hourButton.setTextColor(Color.parseColor("#D3D3D3"));
			twoHourButton.setTextColor(Color.parseColor("#FFFFFF"));
		}
	}

	
	private void enableIntervalButtons() {
		// Restores the selection colors that disableIntervalButtons replaced, then turns clicks
		// back on.
		selectInterval(AppData.notificationInterval);
		
		halfHourButton.setEnabled(true);
		hourButton.setEnabled(true);
		twoHourButton.setEnabled(true);
		
	}
	
	
	@SuppressLint("NewApi")
	private void setupSmsSwitch() {
		RelativeLayout switchHolder = (RelativeLayout) findView(R.id.sms_switch_holder);
		// The switch is inflated and added only while the holder has fewer than four children, so
		// a later attach does not add a second one; the existing field is reused instead.
		if(switchHolder.getChildCount()<4) {
		
			RelativeLayout.LayoutParams rel_btn = new RelativeLayout.LayoutParams(
			        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The left margin comes from a dimension resource; the rules pin the switch to the
			// holder's left edge and center it vertically.
			rel_btn.leftMargin = (int) getContext().getResources().getDimension(R.dimen.sms_switch_margin_r);

			rel_btn.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			rel_btn.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			
		
			smsSwitch = (Switch) View.inflate(getContext(), R.layout.switch_sms_layout, null);
			
			switchHolder.addView(smsSwitch, rel_btn);
		}
		smsSwitch.setVisibility(View.VISIBLE);
		
		// An active transaction's state takes priority; without one the session's local flag is
		// shown. On the first attach no listener is set yet, so this initial state triggers no
		// handler.
		Transaction currentTransaction = ServiceController.getService(getContext()).getCurrentTransaction();
		if(currentTransaction != null) {
			smsSwitch.setChecked(currentTransaction.smsReminder == 1);
		}else {
			smsSwitch.setChecked(order.getTimeSet());
		}
		
		smsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onSmsSwitchChanged(isChecked);
				
				MyApplication.getAnalytics().trackToggle(
						"Reminders Screen",
						"User Inputs",
						"Switch",
						"SMS Reminder", isChecked);
				
			}
		});
	}
	
	@SuppressLint("NewApi")
	private void setupPushSwitch() {
		RelativeLayout switchHolder = (RelativeLayout) findView(R.id.notification_switch_holder);
		// The same reuse rule as the SMS switch, but with a limit of three children for this
		// holder.
		if(switchHolder.getChildCount()<3) {
		
			RelativeLayout.LayoutParams rel_btn = new RelativeLayout.LayoutParams(
			        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rel_btn.leftMargin = (int) getContext().getResources().getDimension(R.dimen.sms_switch_margin_r);

			rel_btn.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			rel_btn.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			
		
			pushSwitch = (Switch) View.inflate(getContext(), R.layout.switch_new_version_layout, null);
			
			switchHolder.addView(pushSwitch, rel_btn);
		}
		pushSwitch.setChecked(AppData.notificationReminder);
		pushSwitch.setVisibility(View.VISIBLE);
		pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The setting is saved to AppData and the prefs manager, and the interval buttons
				// follow it: enabled with their selection restored, or disabled.
				AppData.notificationReminder = isChecked;
				AppData.saveAppData(getContext());
				if(isChecked) {
					enableIntervalButtons();
				}else {
					disableIntervalButtons();
				}
				MyApplication.getPrefsManager().setPushEnabled(isChecked);
				
				MyApplication.getAnalytics().trackToggle(
						"Reminders Screen",
						"User Inputs",
						"Switch",
						"Push Reminder", isChecked);
			}
		});;
	}
	
	/**
	 * Handles a change of the framework SMS switch. With an active transaction the new state goes
	 * to the service and the screen stays blocked until the reply; without one it is stored on the
	 * session and in AppData at once. In both cases the main screen is asked to refresh.
	 */
	private void onSmsSwitchChanged(boolean checkedState) {
		if(ignoreSwitchChange) {
			ignoreSwitchChange = false;
			return;
		}
		Transaction currentTransaction = ServiceController.getService(getContext()).getCurrentTransaction();
		if(currentTransaction != null) {
			// The transaction is updated before the reply arrives, so lastSmsStatus holds the
			// requested state for onResult to compare. For example, turning the switch on stores 1
			// in both.
			currentTransaction.smsReminder = checkedState ? 1:0;
			lastSmsStatus = currentTransaction.smsReminder;
			ServiceController.getService(getContext()).setSmsAllowed(currentTransaction.id, checkedState, this);
			handler.sendEmptyMessageDelayed(0, 1000L);
			addBlocker();
		}else {
			order.setTimeSet(checkedState);
			AppData.sms = checkedState;
			AppData.saveAppData(getContext());
		}
		callback.onRefreshRequested();
	}
	
	private void setupLegacySwitches() {
		
		
		legacySmsSwitch = (SMSSwitch) findView(R.id.s_switch);
		legacySmsSwitch.setVisibility(View.VISIBLE);
		// Which SMS listener is attached is decided once, here, by whether a transaction exists at
		// attach time.
		Transaction currentTransaction = ServiceController.getService(getContext()).getCurrentTransaction();
		if(currentTransaction != null) {

			legacySmsSwitch.setSwitch(currentTransaction.smsReminder == 1);
			legacySmsSwitch.setOnSwitchListener(smsListener );
		}else {
			legacySmsSwitch.setSwitch(order.getTimeSet());
			legacySmsSwitch.setOnSwitchListener(legacySmsListener );
		}
		
		legacyPushSwitch = (NotificationSwitch) findView(R.id.notification_switch);
		legacyPushSwitch.setVisibility(View.VISIBLE);
		legacyPushSwitch.setSwitch(AppData.notificationReminder);
		legacyPushSwitch.setOnSwitchListener(new BaseSwitch.OnSwitchListener() {
			
			@Override
			public void onSwitch(boolean on) {
				AppData.notificationReminder = on;
				AppData.saveAppData(getContext());
				if(on) {
					enableIntervalButtons();
				}else {
					disableIntervalButtons();
				}
				MyApplication.getPrefsManager().setPushEnabled(on);
				
				MyApplication.getAnalytics().trackToggle(
						"Reminders Screen",
						"User Inputs",
						"Switch",
						"Push Reminder", on);
			}
		});
	}
	
	/**
	 * Sets the SMS switch used on this SDK level to the transaction's state; 1 means on.
	 */
	private void setSmsSwitch(Transaction transaction) {
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			legacySmsSwitch.setSwitch(transaction.smsReminder == 1);
		}else {
			smsSwitch.setChecked(transaction.smsReminder == 1);
		}
	}
	
	@Override
	public void onResult(int action, Transaction transaction) {
		// Only action 204 changes the SMS switch; the loader and blocker below are cleared for
		// every action.
		if(action==204) {
			handler.removeCallbacksAndMessages(null);
			// The returned transaction is saved locally before the switch is set from it.
			ParkingData.saveTransaction(getContext(), transaction);
			// Equal values mean the server accepted the requested state. Otherwise a warning is
			// shown and the switch takes the server's value: a request for 1 that returns 0 turns
			// the switch off.
			if(lastSmsStatus == transaction.smsReminder) {
				setSmsSwitch(transaction);
				callback.onRefreshRequested();
			}else{
				FinishDialog.showFinishable(getContext(), getContext().getResources().getString(R.string.warning_cant_change_sms_status), false);
				// Set before the switch changes, so the change event this causes is skipped and
				// not sent again.
				ignoreSwitchChange = true;
				setSmsSwitch(transaction);
				callback.onRefreshRequested();
			}
		}
		if(loader!=null && loader.isShowing()) {
			loader.cancel();
		}
		// Runs for every action, so any reply that reaches this window lifts the blocker.
		removeBlocker();
	}
	
	

	@Override
	public void onError(int action, String message, String uuid) {
		// Only errors for action 204 are handled; other errors leave the loader and blocker in
		// place.
		if(action==204	) {
			handler.removeCallbacksAndMessages(null);
			if(loader!=null && loader.isShowing()) {
				loader.cancel();
			}
			removeBlocker();
			// The switch goes back only after the user accepts the message.
			OkDialog.showOk(getContext(), message, new OkDialog.OkCallback() {
				
				@Override
				public void onAccept() {
					ignoreSwitchChange = true;
					Transaction currentTransaction = ServiceController.getService(getContext()).getCurrentTransaction();
					// The parking may have ended while the message was shown; the switch still goes back.
					if (currentTransaction == null) {
						currentTransaction = new Transaction();
						currentTransaction.smsReminder = lastSmsStatus;
					}
					// smsReminder still holds the requested state, so flipping it gives the old
					// one: a request for 1 that fails puts the switch back to 0.
					currentTransaction.smsReminder = currentTransaction.smsReminder == 1 ? 0 : 1;
					setSmsSwitch(currentTransaction);
					callback.onRefreshRequested();
				}
			});
		}	
	}
	
	@Override
	public void onClick(View v) {
		
		// Each button stores its own interval; the value doubles from the first button to the
		// second and from the second to the third.
		switch (v.getId()) {
		case R.id.switch_button_title_1:
			selectInterval(1800000L);
			break;
		case R.id.switch_button_title_2:
			selectInterval(3600000L);
			break;
		case R.id.switch_button_title_3:
			selectInterval(7200000L);
			break;
		}
	}
}
