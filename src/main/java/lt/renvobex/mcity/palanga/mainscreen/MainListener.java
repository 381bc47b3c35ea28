package lt.renvobex.mcity.palanga.mainscreen;

import lt.renvobex.mcity.palanga.model.Vehicle;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.transaction.Transaction;

/**
 * What the windows ask of the activity hosting them: syrelix.Parking.AppFlags / MainActivity
 * (the online part) and Parking.ActivityMain (the SMS part). Each method carries the name one
 * of the hosts writes. Where only one host handles an action, the default hands the call on to
 * the other host's name for the same action, so a window shown by both hosts reaches a working
 * handler in either; the default at the end of such a chain does nothing.
 * Hosts: MainActivity handles the first name of each pair, ActivityMain the second.
 */
public interface MainListener {

	// Both hosts.
	void onZoneSelected(Zone zone, boolean close);

	/**
	 * Every host must implement this one; no default exists.
	 */
	void onPlateSelected(Vehicle plate);

	/** MainActivity: cities (235). ActivityMain: the info window. */
	void onInfoRequested();

	/** MainActivity: the info window (232). ActivityMain hands it to onInfoRequested. */
	void onHelpRequested();

	// Back and closing.
	default void onBackRequested() { onCloseSideWindowRequested(); }

	default void onSideClosed() { onCloseSideWindowRequested(); }

	default void onWindowClosed() { onCloseSideWindowRequested(); }

	/**
	 * End of the closing chain: nothing happens unless a host overrides it.
	 */
	default void onCloseSideWindowRequested() { }

	default void onTimeWindowClosed() { }

	default void onRefreshRequested() { }

	default void onMenuRefresh() { }

	default void onSmsCheckHidden() { }

	/** MainActivity: dismisses its loading dialog. */
	default void hideLoading() { }

	// Windows.
	default void onParkingSelected() { onPlatesRequested(); }

	default void onPlatesRequested() { }

	default void onPlateRemoved(Vehicle plate) { onPlateDeleted(plate); }

	default void onPlateDeleted(Vehicle plate) { }

	/**
	 * Ends in onInfoRequested, which both hosts implement, so this call always reaches a handler.
	 */
	default void onCitiesRequested() { onInfoRequested(); }

	default void onPaymentSelected() { }

	default void onMenuRequested() { }

	default void onTimeRequested() { }

	default void onPaymentWindowRequested() { onPaymentRequested(); }

	default void onPaymentRequested() { }

	default void onSmsRequested() { onSettingsRequested(); }

	default void onSettingsRequested() { }

	default void onZoneMapRequested() { onMapRequested(); }

	default void onMapRequested() { }

	default void onCityRequested() { onLicenceRequested(); }

	default void onLicenceRequested() { }

	/**
	 * No chain here: unless a host overrides it, the call does nothing. The same holds for
	 * onWindow242 and onRulesRequested.
	 */
	default void onWindow238() { }

	default void onWindow239() { onUserGuideRequested(); }

	default void onUserGuideRequested() { }

	default void onWindow240() { onSmsInfoRequested(); }

	default void onSmsInfoRequested() { }

	default void onWindow241() { onHistoryRequested(); }

	default void onHistoryRequested() { }

	default void onWindow242() { }

	default void onRulesRequested() { }

	/**
	 * The window number is passed through unchanged.
	 */
	default void onWindowChanged(int window) { onWindowRequested(window); }

	default void onWindowRequested(int window) { }

	default void onZoneChanged(Zone zone) { onZoneClicked(zone); }

	default void onZoneClicked(Zone zone) { }

	// City and tutorial.
	default void onCityChanged() { onStartupChecked(); }

	default void onStartupChecked() { }

	default void onTutorialStarted() { onTutorialRequested(); }

	default void onTutorialRequested() { }

	default void onTutorialStep(int step) { onStepChanged(step); }

	default void onStepChanged(int step) { }

	default void onSyncRequested(boolean showSpinner) { onSpinnerChanged(showSpinner); }

	default void onSpinnerChanged(boolean showSpinner) { }

	// Transactions and payment.
	default void onTransactionCreated(Transaction transaction) { onTransactionStarted(transaction); }

	default void onTransactionStarted(Transaction transaction) { }

	default void onTransactionExpired(Transaction transaction) { onTransactionStopped(transaction); }

	default void onTransactionStopped(Transaction transaction) { }

	default void onTransactionDeleted(Transaction transaction) { onTransactionUpdated(transaction); }

	default void onTransactionUpdated(Transaction transaction) { }

	/**
	 * Bank id and payment type id are passed on in the same order.
	 */
	default void onPaymentConfirmed(String bankId, String paymentTypeId) { onBankSelected(bankId, paymentTypeId); }

	default void onBankSelected(String bankId, String paymentTypeId) { }

	default void onPaymentError(int paymentStatus) { onPaymentStatusChanged(paymentStatus); }

	default void onPaymentStatusChanged(int paymentStatus) { }

	// Only ActivityMain writes these.
	default void onBalanceRequested() { }

	default void onLogoutRequested() { }

	default void onLoginRequested() { }

	default void onRegistrationRequested() { }

	default void onShareRequested() { }

	default void onParkingStartRequested() { }

	default void onParkingStopRequested() { }

	default void onParkingExtendRequested() { }
}
