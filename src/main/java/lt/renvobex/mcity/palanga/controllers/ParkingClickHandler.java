/*
 * Handles taps on the main parking screen and drives stopping of the current parking transaction.
 * Each recognized view id logs an analytics click, and most then forward to a MainListener
 * callback; taps on time first check the selected zone. stopTransaction shows a blocking progress
 * dialog and asks the service to stop, passing this object as the TransactionCallback. onResult or
 * onError then closes the dialog. It either clears the stopped transaction from the service and
 * stored data, reports a payment error, or tells the StopCallback the stop failed.
 */
package lt.renvobex.mcity.palanga.controllers;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import syrelix.Parking.MyApplication;
import syrelix.Parking.R;

import lt.renvobex.mcity.palanga.dialogs.FinishDialog;
import lt.renvobex.mcity.palanga.mainscreen.MainListener;
import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.transaction.Transaction;
import lt.renvobex.mcity.palanga.transaction.TransactionCallback;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.util.Logger;
import lt.renvobex.mcity.palanga.util.ParkingData;

public class ParkingClickHandler implements TransactionCallback {
	
	private Context context;
	private MainListener mainView;
	private ParkingSession order;
	private ProgressDialog progressDialog;
	private boolean busy;
	private StopCallback stopCallback;
	
	/**
	 * Called when a stop fails: always from onError when set, and from onResult for a status it
	 * does not recognize.
	 */
	public interface StopCallback {
		void onStopFailed();
	}
	
	public ParkingClickHandler(Context context, MainListener mainView, StopCallback callback, final ParkingSession order) {
		this.context = context;
		this.mainView = mainView;
		this.order = order;
		this.stopCallback = callback;
		// The dialog is created once per handler and cannot be cancelled by the user, so it stays
		// up while a stop request is pending.
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(context.getResources().getString(
				R.string.message_default_loader));
	}
	
	/**
	 * Ids not listed here are ignored. The city button and the duration label only log analytics.
	 */
	public void onViewClick(View v) {
		Logger.warning("debug", "Made click");
		switch(v.getId()) {
		case R.id.m_cities:
			MyApplication.getAnalytics().trackEvent("Main Screen", "Buttons", "Click", "City Button");
			break;
		case R.id.m_info:
			MyApplication.getAnalytics().trackEvent("Main Screen", "Buttons", "Click", "Info Button");
			mainView.onHelpRequested();
			break;
		case R.id.m_back:
			MyApplication.getAnalytics().trackEvent("Main Screen", "Buttons", "Click", "Back");
			mainView.onBackRequested();
			break;
		case R.id.m_menu_auto:
			MyApplication.getAnalytics().trackEvent("Main Screen", "Buttons", "Click", "Auto Icon Button");
			mainView.onParkingSelected();
			break;
		case R.id.m_menu_time:
			MyApplication.getAnalytics().trackEvent("Main Screen", "Buttons", "Click", "Time Icon Button");
			showTimePicker();
			break;
		case R.id.m_auto_number:
			MyApplication.getAnalytics().trackEvent("Main Screen", "Buttons", "Click", "Plate Label");
			mainView.onParkingSelected();
			break;
		case R.id.m_time:		
			MyApplication.getAnalytics().trackEvent("Main Screen", "Buttons", "Click", "Time Description Label");
			showTimePicker();
			break;
		case R.id.m_start_date:
			MyApplication.getAnalytics().trackEvent("Main Screen", "User Inputs", "Non Button Click", "Parking Start Time Label");
			mainView.onMenuRequested();
			break;
		case R.id.m_stop_date:
			MyApplication.getAnalytics().trackEvent("Main Screen", "User Inputs", "Non Button Click", "Parking Stop Time Label");
			mainView.onMenuRequested();
			break;
		case R.id.m_menu_map:
			MyApplication.getAnalytics().trackEvent("Main Screen", "Buttons", "Click", "Map Main Icon Button");
			mainView.onZoneMapRequested();
			break;
		case R.id.m_cost_layout:
			MyApplication.getAnalytics().trackEvent("Main Screen", "User Inputs", "Non Button Click", "Parking Price Label");
			mainView.onPaymentWindowRequested();
			break;
		case R.id.m_duration_layout:
			MyApplication.getAnalytics().trackEvent("Main Screen", "User Inputs", "Non Button Click", "Parking Duration Label");
			break;
		case R.id.m_menu_sms:
			MyApplication.getAnalytics().trackEvent("Main Screen", "Buttons", "Click", "Notification Icon Button");
			mainView.onSmsRequested();
			break;
		case R.id.m_menu_history:
			MyApplication.getAnalytics().trackEvent("Main Screen", "Buttons", "Click", "Parking History Icon Button");
			mainView.onWindow241();
			break;
		}
	}
	
	/**
	 * With a zone selected, street type "1" opens the time picker and any other type opens the
	 * payment window. With no zone selected, a message is shown instead.
	 */
	private void showTimePicker() {
		if (order.getZone() != null) {
			
			if (order.getZone().streetTypeId.equals("1")) {
				mainView.onTimeRequested();
			} else {
				mainView.onPaymentWindowRequested();
			}
		} else {
			FinishDialog.showFinishable(context, context.getResources()
					.getString(R.string.message_no_zone_selected), false);
		}
	}

	/**
	 * Sends a stop request for the current transaction.
	 * Returns false when there is no current transaction.
	 */
	public boolean stopTransaction() {
		boolean handled = true;
		Transaction transaction = ServiceController.getService(context)
				.getCurrentTransaction();
		
		if (transaction != null) {
			// Tutorial transactions get no dialog and no stop request, yet the method still
			// returns true.
			if (!transaction.isTutorial()) {
				progressDialog.show();
				ServiceController.getService(context).stopTransaction(transaction, this);		
				busy = true;
			}
			
		} else {
			FinishDialog.showFinishable(context, "Error!\nCurrent transaction is null", false);
			handled = false;
		}
		return handled;
	}

	@Override
	public void onResult(int action, Transaction transaction) {
		busy = false;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		if (action == 202) {
			// statuses after which the transaction counts as stopped
			if (transaction.status == 3
					|| transaction.status == 5
					|| transaction.status == 7
					|| transaction.status == 8
					|| transaction.isTutorial()) {
				Logger.verbose("TransactionUpdater",
						"Manualy Stoped transaction with id: "
								+ transaction.id);

				// The transaction is deselected and removed from the service first. It is then
				// stamped with the service timer value, stored transactions before that same value
				// are deleted, and plate statuses are resynced before the view is told it expired.
				ServiceController.getService(context).selectTransaction(null);
				ServiceController.getService(context).removeTransaction(
						transaction);
				ParkingData.updateTransactionTimestamp(context, transaction,
						ServiceController.getService(context).getTimerValue());
				ParkingData.deleteTransactionsBefore(context,
						ServiceController.getService(context).getTimerValue());
				ParkingData.syncPlateStatuses(context);
				if (mainView != null) {
					mainView.onTransactionExpired(transaction);
				}
			} else if (transaction.status == 0
					|| transaction.status == 1
					|| transaction.status == 6) {
				// Statuses 0, 1 and 6 pass the transaction's paymentStatus to the view as a
				// payment error, and nothing is removed.
				mainView.onPaymentError(transaction.paymentStatus);
			} else {
				// Any other status shows a server error and reports the failure to the
				// StopCallback.
				Logger.verbose("TransactionUpdater",
						"Error stopping transaction - BAD STATUS!");
				FinishDialog.showFinishable(context, context.getResources()
						.getString(R.string.error_server), false);
				this.stopCallback.onStopFailed();
			}
		}
	}
	
	@Override
	public void onError(int action, String code, String transactionId) {
		busy = false;
		if (stopCallback != null) {
			stopCallback.onStopFailed();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
			FinishDialog.showFinishable(context, code, false);
	}
}
