package lt.renvobex.mcity.palanga.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.model.Timer2;
import lt.renvobex.mcity.palanga.model.ZonePolygon;
import lt.renvobex.mcity.palanga.animation.GearAnimator;
import lt.renvobex.mcity.palanga.api.TaskListener;
import lt.renvobex.mcity.palanga.api.UpdateTask;
import lt.renvobex.mcity.palanga.transaction.Transaction;
import lt.renvobex.mcity.palanga.transaction.TransactionCallback;
import lt.renvobex.mcity.palanga.transaction.TransactionEventListener;
import lt.renvobex.mcity.palanga.transaction.TransactionManager;
import lt.renvobex.mcity.palanga.util.Logger;
import lt.renvobex.mcity.palanga.util.ParkingData;

/**
 * Service that holds the parking timer and the transaction manager.
 */
public class CounterService extends Service {
	private final IBinder binder = new LocalBinder();
	private Timer2 timer;
	private Timer2.TimeListener timerListener;
	private TransactionManager transactionManager;
	private ArrayList<ZonePolygon> zones;
	@Override
	public void onCreate() {
		super.onCreate();
		timer = new Timer2();
		transactionManager = new TransactionManager(getApplicationContext());
	}
	
	/**
	 * Shuts down the service for good
	 */
	public void shutdown() {
		GearAnimator.resetFrame();
		// The manager's finalize is called explicitly here to shut it down, separately from
		// garbage collection.
		transactionManager.finalize();
		timer.stop();
	}
	
	public void startTimer(long elapsedTime) {
		timer.start(elapsedTime);
	}
	
	/**
	 * Sets a new "time left" value
	 * @param startingTime
	 */
	public void setTimeLimit(long startingTime) {
		timer.restart(startingTime);
	}
	
	public void addTimerListener(Timer2.TimeListener listener) {
		timer.addListener(listener);
	}
	
	/**
	 * Replaces the previously set timer listener with the given one.
	 */
	public void setTimerListener(Timer2.TimeListener listener) {
		// Only the listener registered through this method is replaced; listeners added with
		// addTimerListener stay registered.
		if (timerListener != null) this.removeTimerListener(timerListener);
		timerListener = listener;
		this.addTimerListener(timerListener);
	}
	
	public void removeTimerListener(Timer2.TimeListener listener) {
		timer.removeListener(listener);
	}
	
	/**
	 * Returns the timer value. 
	 */
	public long getTimerValue() {
		return timer.getElapsedTime();
	}
	
	public void setTimerSynced(boolean synced) {
		timer.setSynced(synced);
	}
	
	/**
	 * Starts the transaction manager, only if the timer is running.
	 */
	public void beginTransactions() {
		// The manager is handed the timer, so it only starts while the timer is running; otherwise
		// nothing happens apart from the logged error.
		if (timer.getRunning()) {
			transactionManager.start(timer);
		} else {
			Logger.error("CounterService", "TransactionManager was not started because timer is not running!");
		}
	}
	
	/**
	 * Adds the given transaction to the transaction manager.<br>
	 * @param parking
	 */
	public void addTransaction(Transaction parking) {
		transactionManager.addTransaction(parking);
	}
	
	/**
	 * Sets whether transactions should be automatically posted to server
	 * @param allow
	 */
	public void setAllowTransactions(boolean allow) {
		transactionManager.setAutoUpdate(allow);
	}
	
	/**
	 * Returns the number of transactions held by the transaction manager.
	 * @return int quantity
	 */
	public int getTransactionCount() {
		// This reads the manager's list directly, not a copy.
		return transactionManager.transactions.size();
	}
	
	/**
	 * Given a license plate number, returns the matching transaction.
	 * @param plate
	 * @return Transaction transaction
	 */
	public Transaction findTransaction(String plate) {
		return transactionManager.getTransactionByPlate(plate);
	}
	
	/**
	 * Returns the transaction manager's own list of transactions, not a copy.
	 */
	public List<Transaction> getTransactions() {
		return transactionManager.transactions;
	}
	
	/**
	 * Returns a list of transactions that correspond to a given city. 
	 * @param cityId The city ID string to filter results by
	 * @param context Current Context
	 * @return The filtered array of transactions
	 */
	public List<Transaction> getTransactionsForCity(String cityId, Context context) {
		List<Transaction> results = new ArrayList<Transaction>();
		List<Transaction> activeTransactions = (transactionManager.transactions);
		for (Transaction trans : activeTransactions) {
			// Assumes every transaction's zoneId resolves to a zone with a non-null cityId;
			// otherwise a NullPointerException is thrown.
			if (ParkingData.getZoneById(context, trans.zoneId).cityId.equals(cityId))
				results.add(trans);
		}
		return results;
	}
	
	/**
	 * Removes the given transaction
	 * @param transaction
	 */
	public void removeTransaction(Transaction transaction) {
		transactionManager.removeTransaction(transaction);
	}
	
	/**
	 * Removes every transaction with the given id. 
	 * @param parkingId
	 */
	public void removeTransactionById(String parkingId) {
		// The size is read again on every pass because removal can shrink the list while this loop
		// is running.
		for (int i=0; i<transactionManager.transactions.size(); i++) {
			if (transactionManager.transactions.get(i).id.equals(parkingId)) {
				removeTransaction(transactionManager.transactions.get(i--));
			}
		}
	}
	
	public void reloadTransactions() {
		transactionManager.reloadFromDb();
	}
	
	/**
	 * Submits a parking session object to TransactionManager. 
	 * @param parking
	 */
	public void submitOrder(ParkingSession parking, TransactionCallback callback) {
		transactionManager.createNewVersion(parking, callback);
	}
	
	/**
	 * Forces an update of a parking session
	 * @param parkingId
	 */
	public void requestTransaction(String parkingId, TransactionCallback callback) {
		transactionManager.forceUpdate(parkingId, callback);
	}
	
	/**
	 * Sets whether SMS is allowed for the given transaction
	 * @param transactionId
	 * @param smsEnabled
	 */
	public void setSmsAllowed(String transactionId, boolean smsEnabled, TransactionCallback callback) {
		transactionManager.setSmsAllowed(transactionId, smsEnabled, callback);
	}
	
	public void updateTransactionTime(String transactionId, long endingTime, TransactionCallback callback) {
		transactionManager.setAutoStopTime(transactionId, endingTime, callback);
	}
	
	public void stopTransaction(Transaction transaction, TransactionCallback callback) {
		transactionManager.stopTransaction(transaction, callback);
	}
	
	/**
	 * Retrieves the currently selected transaction.
	 * @return Transaction transaction
	 */
	public Transaction getCurrentTransaction() {
		return transactionManager.getSelected();
	}
	
	/**
	 * Selects the given transaction as the current one.
	 */
	public void selectTransaction(Transaction transaction) {
		transactionManager.selectTransaction(transaction);
	}
	
	/**
	 * Selects the transaction with the given plate number as the current transaction. 
	 * @param plateNumber The plate number to search for.
	 */
	public void selectTransactionByPlate(String plateNumber) {
		transactionManager.selectByPlate(plateNumber);
	}
	
	
	public void setTransactionListener(TransactionEventListener listener) {
		transactionManager.setListener(listener);
	}
	
	/**
	 * Retrieves the list of zone polygons.
	 */
	public ArrayList<ZonePolygon> getZones() {
		return zones;
	}
	
	/**
	 * Sets the list of zone polygons.
	 * @param zones
	 */
	public void setZones(ArrayList<ZonePolygon> zones) {
		this.zones = zones;
	}
	
	/**
	 * Returns true if zone polygons are loaded and none of them has zone id -1
	 */
	public boolean areZonesValid() {
		// A null or empty zone list counts as invalid.
		if (zones==null || zones.isEmpty()) return false;
		for (ZonePolygon poly : zones) {
			if (poly.zoneId == -1) return false;
		}
		return true;
	}
	
	/**
	 * Starts an UpdateTask (type 77) for the given plate and auto payment value. 
	 */
	public void submitAutoPayment(Context context, String plate, int amount, TaskListener listener) {
		// Task type 77 is passed straight to UpdateTask, and the amount is sent as its decimal
		// string.
		UpdateTask task = new UpdateTask(context, 77, listener, false);
		task.execute(plate, ""+amount);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	public class LocalBinder extends Binder {
		public CounterService getService() {
			return CounterService.this;
		}
	}
}
