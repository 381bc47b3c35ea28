/*
 * Turns main-screen button taps into navigation calls on MainListener. It also checks a parking
 * order before sending it to the service and handles the service's answer. canStartParking runs
 * its checks in a fixed order. Only when they pass does it show the blocking progress dialog and
 * submit the order, with this object as the TransactionCallback. onResult or onError then closes
 * that dialog. The ParkingSession passed in is read at each tap, so the caller's later changes to
 * its vehicle or zone are seen here.
 */
package lt.renvobex.mcity.palanga.controllers;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import syrelix.Parking.AppFlags;
import syrelix.Parking.MainActivity;
import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import lt.renvobex.mcity.palanga.api.SessionHelper;
import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.config.ServerUrls;
import lt.renvobex.mcity.palanga.database.ZoneAdapter;
import lt.renvobex.mcity.palanga.dialogs.DialogHelper;
import lt.renvobex.mcity.palanga.dialogs.FinishDialog;
import lt.renvobex.mcity.palanga.mainscreen.MainListener;
import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.transaction.Transaction;
import lt.renvobex.mcity.palanga.transaction.TransactionCallback;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.util.Logger;
import lt.renvobex.mcity.palanga.util.NetworkUtils;
import lt.renvobex.mcity.palanga.util.ParkingData;

public class MainScreenController implements TransactionCallback {

	private MainListener mainListener;
	private Context context;
	private ParkingSession order;
	private ProgressDialog pd;

	/**
	 * Told only when the order submission fails, before the dialog closes and the error is shown.
	 * May be null.
	 */
	private OrderErrorListener errorListener;

	public interface OrderErrorListener {
		void onOrderFailed();
	}

	/**
	 * The progress dialog is built once and reused for every submission. It is not cancelable, so
	 * the user cannot dismiss it while an order is pending; this class closes it only in onResult
	 * or onError.
	 */
	public MainScreenController(Context context, ParkingSession order, MainListener mainListener, OrderErrorListener errorListener) {
		this.context = context;
		this.mainListener = mainListener;
		this.order = order;
		this.errorListener = errorListener;
		pd = new ProgressDialog(context);
		pd.setCancelable(false);
		pd.setMessage(context.getResources().getString(R.string.message_default_loader));
	}

	/**
	 * Dispatches by view id, and ids not listed do nothing. Most branches record an analytics
	 * event before calling the listener.
	 */
	public void onButtonClick(View btn) {
		switch(btn.getId()) {
			case R.id.m_cities:
				MyApplication.getAnalytics().trackEvent("Main Screen", "Buttons", "Click", "City Button");
				mainListener.onCitiesRequested();
				break;
			case R.id.m_info:
				MyApplication.getAnalytics().trackEvent("Main Screen", "Buttons", "Click", "Info Button");
				mainListener.onHelpRequested();
				break;
			case R.id.m_back:
				MyApplication.getAnalytics().trackEvent("Main Screen", "Buttons", "Click", "Back");
				mainListener.onBackRequested();
				break;
			case R.id.m_menu_auto:
				MyApplication.getAnalytics().trackEvent("Main Screen", "Buttons", "Click", "Auto Icon Button");
				mainListener.onParkingSelected();
				break;
			case R.id.m_menu_zone:
				MyApplication.getAnalytics().trackEvent("Main Screen", "Buttons", "Click", "Zone Icon Button");
				// Holds AppData.syncLock while the zone database is open. If the last selected
				// city has no stored zones, an error dialog is shown instead of the payment
				// screen.
				synchronized (AppData.syncLock) {
					ZoneAdapter dba = new ZoneAdapter(context);
					dba.open();
					if(dba.getZonesForCity(AppData.lastSelectedCityID).isEmpty()) {
						FinishDialog.showFinishable(context, context.getResources().getString(R.string.error_no_zones_info), false);
					} else {
						mainListener.onPaymentSelected();
					}
					dba.close();
				}
				break;
			case R.id.m_menu_time:
				// Acts only when AppData.isSmart is set. A zone whose streetTypeId is "1" opens
				// the time picker, and any other type goes straight to the payment window.
				if(AppData.isSmart) {
					if(order.getZone() != null) {
						if(order.getZone().streetTypeId.equals("1")) {
							mainListener.onTimeRequested();
						} else {
							mainListener.onPaymentWindowRequested();
						}
					} else {
						FinishDialog.showFinishable(context, context.getResources().getString(R.string.message_no_zone_selected), false);
					}
				}
				break;
			case R.id.m_auto_number:
				MyApplication.getAnalytics().trackEvent("Main Screen", "Buttons", "Click", "Plate Label");
				mainListener.onParkingSelected();
				break;
			case R.id.m_zone_background:
				MyApplication.getAnalytics().trackEvent("Main Screen", "Buttons", "Click", "Zone Label");
				// Same zone check as the zone menu item.
				synchronized (AppData.syncLock) {
					ZoneAdapter dba = new ZoneAdapter(context);
					dba.open();
					if(dba.getZonesForCity(AppData.lastSelectedCityID).isEmpty()) {
						FinishDialog.showFinishable(context, context.getResources().getString(R.string.error_no_zones_info), false);
					} else {
						mainListener.onPaymentSelected();
					}
					dba.close();
				}
				break;
			case R.id.m_time:
				MyApplication.getAnalytics().trackEvent("Main Screen", "Buttons", "Click", "Time Icon Button");
				// Gated on MainActivity.online instead of isSmart; otherwise it branches the same
				// way as the time menu item.
				if(MainActivity.online) {
					if(order.getZone() != null) {
						if(order.getZone().streetTypeId.equals("1")) {
							mainListener.onTimeRequested();
						} else {
							mainListener.onPaymentWindowRequested();
						}
					} else {
						FinishDialog.showFinishable(context, context.getResources().getString(R.string.message_no_zone_selected), false);
					}
				}
				break;
			case R.id.m_menu_map:
				MyApplication.getAnalytics().trackEvent("Main Screen", "Buttons", "Click", "Map Main Icon Button");
				mainListener.onZoneMapRequested();
				break;
			case R.id.m_menu_sms:
				MyApplication.getAnalytics().trackEvent("Main Screen", "Buttons", "Click", "Notification Icon Button");
				mainListener.onSmsRequested();
				break;
			case R.id.m_menu_history:
				MyApplication.getAnalytics().trackEvent("Main Screen", "Buttons", "Click", "Parking History Icon Button");
				mainListener.onWindow241();
				break;
			default:
				break;
		}
	}

	/**
	 * Returns false after showing a dialog for the first failed check. It returns true when the
	 * order was submitted or when skipChecks is set. The vehicle and zone null checks are not
	 * skipped by skipChecks, and they come before the session check because that check reads
	 * order.getZone().id.
	 */
	public boolean canStartParking(Context context) {
		// Going offline offers the SMS route; declining ("more info") calls onWindow239.
		if(!NetworkUtils.isNetworkAvailable(context) && !AppFlags.skipChecks) {
			DialogHelper.showWithButtons(context,  context.getString(R.string.message_remind_sms_parking), context.getString(R.string.d_title_info_no_internet),
					context.getString(R.string.d_button_text_ok), context.getString(R.string.BUTTON_MORE_INFO_ABOUT_SMART_SMS), new DialogHelper.BooleanListener() {
				@Override
				public void onResult(boolean agree) {
					if(!agree) {
						mainListener.onWindow239();
					}
				}
			});
			return false;
		} else if(order.getVehicle() == null) {
			FinishDialog.showFinishable(context, context.getResources().getString(R.string.message_no_number_selected), false);
			return false;
		} else if(order.getZone() == null) {
			FinishDialog.showFinishable(context, context.getResources().getString(R.string.message_no_zone_selected), false);
			return false;
		} else if(!SessionHelper.hasSession(context, ServerUrls.cityNameFromUrl(context, ServerUrls.baseUrlForOwner(context, ParkingData.getZoneOwnerName(context, order.getZone().id))+"createParking/")) && !AppFlags.skipChecks) {
			FinishDialog.showFinishableTitled(context, context.getString(R.string.message_no_3g_network), context.getString(R.string.d_title_mobile_data), false);
			return false;
		} else if (order.getZone().price == 0 && !AppFlags.skipChecks) {
			FinishDialog.showFinishable(context, context.getResources().getString(R.string.message_parking_is_free), false);
			return false;
		} else if(!order.getAutoAdjusted() && !AppFlags.skipChecks) {
			FinishDialog.showFinishable(context, context.getResources().getString(R.string.message_no_time_selected), false);
			return false;
		}

		if(!AppFlags.skipChecks) {
			// The dialog goes up before submitOrder, so it is already visible whenever the
			// callback arrives.
			pd.show();
			ServiceController.getService(context).submitOrder(order, this);
		}

		return true;
	}

	@Override
	public void onResult(int action, Transaction transaction) {
		// Only action code 203 is handled here; other codes do nothing.
		switch (action) {
			// Parking order was created
			case 203:
				// The transaction is stored before the dialog closes and before the listener is
				// told, so onTransactionCreated sees saved data.
				persistTransaction(transaction);
				if(pd != null && pd.isShowing()) {
					pd.cancel();
				}
				if(mainListener != null) {
					mainListener.onTransactionCreated(transaction);
					break;
				}
		}
	}

	/**
	 * Saves the transaction locally and refreshes plate statuses. It then registers the
	 * transaction with the running service and makes it the selected one.
	 */
	private void persistTransaction(Transaction transaction) {
		ParkingData.saveTransaction(context, transaction);
		ParkingData.syncPlateStatuses(context);
		ServiceController.getService(context).addTransaction(transaction);
		ServiceController.getService(context).selectTransaction(transaction);
	}

	@Override
	public void onError(int action, String error, String code) {
		if(errorListener != null) {
			errorListener.onOrderFailed();
		}
		if(pd != null && pd.isShowing()) {
			pd.cancel();
		}
		Logger.error("MainActivity", "Error on creating transaction: "+error);
		FinishDialog.showFinishable(context, error, false);
	}

}
