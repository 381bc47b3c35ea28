/*
 * Lists payment methods for a parking session and lets the user turn auto-payment on or off for
 * the session's vehicle. Before Ice Cream Sandwich it uses a GPSSwitch from the layout; on newer
 * systems it inflates a Switch into the switch holder. A toggle submits the change through the
 * service, with this screen as TaskListener, and arms a one-second timer that shows a progress
 * dialog. onActionComplete or onMessage then cancel the timer and dialog and bring the bank rows
 * and switch in line with the vehicle's stored auto-payment value.
 */
package lt.renvobex.mcity.palanga.mainscreen;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import syrelix.Parking.R;

import java.util.ArrayList;

import lt.renvobex.mcity.palanga.adapters.PaymentAdapter;
import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.dialogs.FinishDialog;
import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.model.PaymentOption;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.slider.SlideWindow;
import lt.renvobex.mcity.palanga.switchers.GPSSwitch;
import lt.renvobex.mcity.palanga.switchers.OnSwitchListener;
import lt.renvobex.mcity.palanga.api.TaskListener;
import lt.renvobex.mcity.palanga.util.Logger;
import lt.renvobex.mcity.palanga.util.ParkingData;
import lt.renvobex.mcity.palanga.views.FontableTextView;

public class PaymentsScreen extends SlideWindow implements TaskListener {

	
	
	/**
	 * Built once in the constructor. The scale animations run on the vertical axis only, from zero
	 * to full height and back.
	 */
	private AnimationSet hideAnimation, showAnimation;
	private PaymentAdapter paymentsAdapter;
	private View zoneGpsRow;
	private GPSSwitch gpsSwitch;
	
	private Switch autoSwitch;

	/**
	 * True only inside onMessage while the switch is set back, so applyAutoPayment ignores the
	 * change events this causes.
	 */
	private boolean updatingSwitch = false;

	private ProgressDialog loader;

	private MainListener callbacks;
	
	/**
	 * The session's vehicle decides the switch state, and its label is sent with each auto-payment
	 * request.
	 */
	private ParkingSession order;
	@SuppressWarnings("deprecation")
	public PaymentsScreen(Context context, int resourseId, ParkingSession order,
			MainListener listener) {
		super(context, resourseId);
		callbacks = listener;
		this.order = order;
		
		initAnimations();
		
	}

	private void initAnimations() {
		ScaleAnimation scaleUp = new ScaleAnimation(1f, 1f, 0f, 1f);
		scaleUp.setDuration(200);

		ScaleAnimation scaleDown = new ScaleAnimation(1f, 1f, 1f, 0f);
		scaleDown.setDuration(100);

		Animation fadeIn = AnimationUtils.loadAnimation(getContext(),
			R.anim.fade_in);
		fadeIn.setDuration(100);
		Animation fadeOut = AnimationUtils.loadAnimation(getContext(),
			R.anim.fade_out);
		fadeOut.setDuration(100);

		hideAnimation = new AnimationSet(false);
		hideAnimation.addAnimation(scaleDown);
		hideAnimation.addAnimation(fadeOut);
		hideAnimation.setFillBefore(true);
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							zoneGpsRow.setVisibility(View.GONE);
						}

					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		showAnimation = new AnimationSet(false);
		showAnimation.addAnimation(scaleUp);
		showAnimation.addAnimation(fadeIn);
		showAnimation.setFillBefore(true);
		showAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}


	
	@Override
	public void onAttached() {
		super.onAttached();
		createLoader();
		
		loadPayments();
		
		// Only one of the two switches is set up; onMessage repeats the same version check to know
		// which one to reset.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			setupGpsSwitch();	
		}else{
			setupAutoSwitch();
		}
		
	}

	private void loadPayments() {
		ArrayList<PaymentOption> payments = ParkingData.getPaymentMethods(getContext());
		ListView paymentsHolder = (ListView) findView(R.id.payment_holder);
		paymentsAdapter = new PaymentAdapter(getContext(),
			R.layout.bank_item, payments,order,callbacks);
		paymentsHolder.setAdapter(paymentsAdapter);

	}


	@SuppressWarnings("deprecation")
	private void setupAutoSwitch() {
		// Setup switch
		findView(R.id.zone_gps_switch).setVisibility(View.GONE);
		RelativeLayout switchHolder = (RelativeLayout) findView(R.id.switchHolder);
		// A new switch is inflated and added only while the holder has fewer than four children;
		// otherwise the existing autoSwitch is reused.
		if (switchHolder.getChildCount() < 4) {
			autoSwitch = (Switch) View.inflate(getContext(),
					R.layout.switch_new_version_layout, null);
			switchHolder.addView(autoSwitch);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) autoSwitch.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			autoSwitch.setLayoutParams(params);
			
			
			FontableTextView autoText = (FontableTextView) switchHolder.findViewById(R.id.switch_auto_text);
			RelativeLayout.LayoutParams paramsAutoText = (RelativeLayout.LayoutParams) autoText.getLayoutParams();
			// The label is placed to the left of the switch by referring to the switch's id.
			paramsAutoText.addRule(RelativeLayout.LEFT_OF, autoSwitch.getId());
			autoText.setLayoutParams(paramsAutoText);
		}

		boolean isCheked = syncSwitchState();

		autoSwitch.setChecked(isCheked);
		autoSwitch.setVisibility(View.VISIBLE);
		// On the first setup the setChecked call above runs before any listener is set, so the
		// initial state sends no request.
		autoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			
			public void onCheckedChanged(CompoundButton buttonView,
					boolean on) {

				applyAutoPayment(on);
			}

		});
	}

	/**
	 * Shows the loader when a posted message fires. applyAutoPayment posts one delayed by 1000 ms,
	 * and both response callbacks remove it. A response after 400 ms therefore never shows the
	 * dialog, while one after 1500 ms shows it until the response cancels it.
	 */
	Handler timeoutHandler = new Handler() {
		public void handleMessage(Message msg) {
			loader.show();
			super.handleMessage(msg);
		};
	};

	/**
	 * Sends 1 for on and 0 for off, together with the vehicle's label. Nothing is sent while the
	 * switch is being reset or when the session has no vehicle.
	 */
	private void applyAutoPayment(boolean on) {
		if (!updatingSwitch && order.getVehicle()!=null) {
			ServiceController.getService(getContext()).submitAutoPayment(getContext(),order.getVehicle().label, on ? 1 : 0, this);
			timeoutHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	/**
	 * Returns true only when the session has a vehicle whose autoPayment is 1, and in that case
	 * disables the bank rows. Otherwise it returns false. It then re-enables the banks through
	 * enableBanks when there is no active vehicle, or clears the disabled flag when there is one.
	 */
	private boolean syncSwitchState() {
		// With no plate chosen yet the switch shows off.
		boolean isChecked = true;
			Logger.warning("debug", "order.isActive(): " + order.hasActiveVehicle());
			if (order.getVehicle() != null && order.getVehicle().autoPayment == 1) {
				markPaymentActive();
			} else{
				isChecked = false;
				if (!order.hasActiveVehicle()) {
					resetPaymentRow();
				} else {
					markPaymentInactive();
				}
			}
			
		return isChecked;
	}
	
	private void resetPaymentRow() {
		paymentsAdapter.enableBanks();
	}
	
	private void markPaymentActive() {
		paymentsAdapter.setBanksDisabled(true);
	}

	private void markPaymentInactive() {
		paymentsAdapter.setBanksDisabled(false);

	}

	@SuppressWarnings("deprecation")
	private void setupGpsSwitch() {
		gpsSwitch = (GPSSwitch) findView(R.id.zone_gps_switch);
		gpsSwitch.setVisibility(View.VISIBLE);
		// The value from AppData.autoGps is overwritten right after by the result of
		// syncSwitchState, so the session's vehicle decides the shown state.
		gpsSwitch.setSwitch(AppData.autoGps);
		
		boolean isCheked = syncSwitchState();
		gpsSwitch.setSwitch(isCheked);
		
		gpsSwitch.setOnSwitchListener(new OnSwitchListener() {

			public void onSwitch(boolean on) {
				applyAutoPayment(on);
			}

		});
	}

	private void createLoader() {
		loader = new ProgressDialog(getContext());
		// Not cancelable, so it stays until onActionComplete or onMessage cancels it.
		loader.setCancelable(false);
		loader.setMessage(getContext().getResources().getString(
			R.string.message_default_loader));
	}

	
	@Override
	public void onActionComplete(int action) {
		Logger.warning("debug", "Data received");
		
		// For action 77 the vehicle is reloaded by its label from ParkingData, so its autoPayment
		// reflects the submitted change, and the bank rows follow it. The loader is cancelled
		// whatever the action.
		if(action==77) {
			timeoutHandler.removeCallbacksAndMessages(null);
			order.setVehicle(ParkingData.getPlateByName(getContext(), order.getVehicle().label));
			Logger.warning("Debug", "AutoPayment =:  " + order.getVehicle().autoPayment);
			if (order.getVehicle().autoPayment == 1) {
				markPaymentActive();
			} else {
				markPaymentInactive();
			}
		}
		
		if (loader != null && loader.isShowing()) {
			loader.cancel();
		}
	}

	
	@Override
	public void open() {

		Logger.warning("debug", "On payments window open");
		// Called for its effect on the bank rows; the returned switch state is not used here.
		syncSwitchState();
		super.open();
	}

	
	@Override
	public void onMessage(String message, boolean showDialog) {
		// Error path: the pending loader timer is cancelled, and the switch is set back to the
		// stored state while updatingSwitch is raised. This keeps change events from the reset
		// from submitting another request. The message is then shown in a dialog titled as
		// auto-payment unavailable.
		timeoutHandler.removeCallbacksAndMessages(null);
		updatingSwitch = true;
		boolean isChecked = syncSwitchState();
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			gpsSwitch.setSwitch(isChecked);
		}else{
			autoSwitch.setChecked(isChecked);
		}
		updatingSwitch = false;
		Logger.warning("debug", "Error received");
		FinishDialog.showFinishableTitled(
				getContext(),
				message,getContext().getText(R.string.dialog_title_auto_payment_unavailable).toString(),false);
		if(loader.isShowing()){loader.cancel();}

	}

}
