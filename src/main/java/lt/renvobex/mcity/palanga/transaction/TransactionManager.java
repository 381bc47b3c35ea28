/*
 * Keeps the in-memory list of active parking transactions, advances them on every tick of a shared
 * Timer2 and reacts when one becomes due. Due "smart" transactions are checked with the server
 * through TransactionTask; others are refreshed locally. Both paths end in onResult, which merges
 * the answer into the held transaction and removes it on an end status. The updating flag is
 * shared by all tasks and onDue: it stays set while a request runs and is passed to updateTime, so
 * no second due request starts. start must run before ticks arrive and before anything reads the
 * timer.
 */
package lt.renvobex.mcity.palanga.transaction;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import lt.renvobex.mcity.palanga.api.TransactionRequest;
import lt.renvobex.mcity.palanga.database.TransactionAdapter2;
import lt.renvobex.mcity.palanga.model.ParkingSession;
import lt.renvobex.mcity.palanga.model.Timer2;
import lt.renvobex.mcity.palanga.model.Zone;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.util.Logger;
import lt.renvobex.mcity.palanga.util.NetworkUtils;
import lt.renvobex.mcity.palanga.util.ParkingData;

public class TransactionManager implements Transaction.TransactionListener,
		TransactionCallback {

	public List<Transaction> transactions;

	/**
	 * updating is true while a TransactionTask runs; running records only whether start or
	 * finalize was called last.
	 */
	public boolean updating, running;

	private Transaction selectedTransaction;

	/**
	 * Forwards each timer tick to onTimerTick; kept as a field so finalize can remove the same
	 * instance.
	 */
	Timer2.TimeListener timerListener;

	private Timer2 timer;

	/**
	 * When false, due "smart" transactions are not fetched from the server.
	 */
	private boolean autoUpdateAllowed;

	private Context context;

	private TransactionEventListener listener;

	public TransactionManager(Context context) {
		timerListener = new Timer2.TimeListener() {

			@Override
			public void onTick(long miliseconds) {
				onTimerTick(miliseconds);
			}

		};

		this.context = context;
		transactions = new ArrayList<Transaction>();
		updating = false;
		running = false;
		autoUpdateAllowed = true;

	}

	public void setListener(TransactionEventListener listener) {
		this.listener = listener;
	}

	public void setAutoUpdate(boolean allow) {
		autoUpdateAllowed = allow;
	}

	/**
	 * Registers the tick listener; addTransaction, onDue and onResult also read this timer, so
	 * this must run before them.
	 */
	public void start(Timer2 timer) {

		this.timer = timer;
		this.timer.addListener(timerListener);
		running = true;

		Logger.info("TransactionManager", "Started!");

	}

	/**
	 * Each tick updates every held transaction, which may call onDue; any left with status 3, 5, 7
	 * or 8 is dropped from the list and reported.
	 */
	private void onTimerTick(long milliseconds) {

		for (int a = 0; a < transactions.size(); a++) {

			transactions.get(a).updateTime(milliseconds, updating);
			int status = transactions.get(a).status;

			if (status == 3
					|| status == 5
					|| status == 7
					|| status == 8) {

				Transaction transaction = transactions.get(a);
				removeTransaction(transaction);

				if (listener != null) {
					listener.onTransactionChanged(transaction);
				}

			}

		}

	}

	/**
	 * Unregisters from the timer and empties the list, so no further ticks reach transactions.
	 */
	@Override
	public void finalize() {

		if (timer != null) {
			timer.removeListener(timerListener);
		}
		if (transactions != null) {
			transactions.clear();
		}

		running = false;
		Logger.info("TransactionManager", "State changed: finished");

	}

	/**
	 * Holds AppData.syncLock while loading saved coordinates from the database and adding the
	 * transaction to the list. Setting this manager as listener routes the transaction's due check
	 * to onDue here. Example for status 2: an elapsed time of 1,000,000 ms gives nextPayTime 1010
	 * s, so it becomes due about ten seconds later.
	 */
	public void addTransaction(Transaction transaction) {
		synchronized (AppData.syncLock) {

			TransactionAdapter2 adapter = new TransactionAdapter2(context);
			adapter.open();
			transaction.setCoords(adapter.getCoordinates(transaction.id));
			adapter.close();

			transaction.setListener(this);
			if (transaction.status == 2) {// Request a quick check with the server instead of waiting.
				transaction.nextPayTime = (timer.getElapsedTime() / 1000) + 10;
			}
			transactions.add(transaction);

		}
	}

	/**
	 * Matches by id rather than by reference and removes only the first match; a removed
	 * transaction that was selected is deselected.
	 */
	public void removeTransaction(Transaction transaction) {

		for (int a = 0; a < transactions.size(); a++) {
			if (transaction.id.equals(transactions.get(a).id)) {

				if (selectedTransaction != null
						&& selectedTransaction.id.equals(transaction.id)) {

					selectedTransaction = null;

				}
				transactions.remove(a);
				return;
			}
		}

		Logger.error("TransactionManager",
				"removeTransaction() - transaction was not found!");

	}

	public void selectByPlate(String plate) {

		if (plate == null) {
			selectedTransaction = null;
		} else {

			selectedTransaction = getTransactionByPlate(plate);
		}
	}

	/**
	 * An empty list hides any stale selection by returning null.
	 */
	public Transaction getSelected() {

		if (transactions.isEmpty()) {
			return null;
		}
		return selectedTransaction;
	}

	/**
	 * Resolves the selection to the held object with the same id, or to null if none is held.
	 */
	public void selectTransaction(Transaction transaction) {
		if (transaction == null) {
			selectedTransaction = null;
		} else {

			selectedTransaction = getTransactionById(transaction.id);
		}
	}

	public Transaction getTransactionByPlate(String plateNumber) {

		for (int a = 0; a < transactions.size(); a++) {
			if (transactions.get(a).plateNumber.equals(plateNumber)) {
				return transactions.get(a);
			}
		}

		Logger.error("TransactionManager",
				"getTransactionByNumber() - transaction was not found!");

		return null;

	}

	private Transaction getTransactionById(String transactionId) {

		for (int a = 0; a < transactions.size(); a++) {
			if (transactions.get(a).id.equals(transactionId)) {
				return transactions.get(a);
			}
		}

		Logger.error("TransactionManager",
				"getTransactionById() - transaction was not found!");

		return null;

	}

	/**
	 * Status 1001 marks a fixed start time, taken from getFixedTime; otherwise the order's start
	 * time is sent. The five strings follow the order createParking expects in runRequest: plate,
	 * zone id, SMS flag, fixed flag, time.
	 */
	public void createNewVersion(ParkingSession order, TransactionCallback listener) {

		int isTimeFixed = order.getStatus() == 1001 ? 1
				: 0;
		int isSmsAllowed = order.getTimeSet() ? 1 : 0;
		Logger.verbose("debug", "isTimeFixed: " + isTimeFixed);
		long time = isTimeFixed == 1 ? order.getFixedTime() : order
				.getStartTimeSeconds();
		Logger.verbose("debug", "Time in createNewVersion: " + time);

		Zone zone = order.getZone();

		new TransactionTask(203, listener)
				.execute(order.getVehicle().label, zone.id,
						String.valueOf(isSmsAllowed),
						String.valueOf(isTimeFixed), String.valueOf(time));

	}

	public void setSmsAllowed(String plateNumber, boolean state,
			TransactionCallback listener) {

		new TransactionTask(204, listener).execute(
				plateNumber, String.valueOf(state ? 1 : 0));

	}

	public void setAutoStopTime(String plateNumber, long timeStamp,
			TransactionCallback listener) {

		new TransactionTask(205, listener)
				.execute(plateNumber, String.valueOf(timeStamp));

	}

	/**
	 * The first pass merges database rows into held transactions with the same id and adds new
	 * ones unless their status is 3, 5, 7 or 8. The second pass drops held transactions that no
	 * longer appear in the database.
	 */
	public void reloadFromDb() {

		ArrayList<Transaction> dbTransactions = ParkingData.getTransactions(
				context, false);

		for (int a = 0; a < dbTransactions.size(); a++) {

			Transaction transaction = getTransactionById(dbTransactions.get(a).id);

			if (transaction != null) {

				transaction.updateFrom(dbTransactions.get(a));

			} else {

				if (!(dbTransactions.get(a).status == 7)
						&& !(dbTransactions.get(a).status == 3)
						&& !(dbTransactions.get(a).status == 5)
						&& !(dbTransactions.get(a).status == 8)) {
					addTransaction(dbTransactions.get(a));
				}

			}

		}

		for (int a = 0; a < transactions.size(); a++) {

			Transaction transaction = transactions.get(a);
			boolean remove = true;

			for (int b = 0; b < dbTransactions.size(); b++) {

				if (dbTransactions.get(b).id.equals(transaction.id)) {

					remove = false;
					break;
				}
			}

			if (remove) {

				removeTransaction(transaction);
				// Steps back because the removal shifts the next element into this index.
				a--;
				// Only "smart" transactions are reported to the listener when removed here.
				if (transaction.transactionType.equals("smart")) {
					listener.onTransactionChanged(transaction);
				}

			}

		}

	}

	public void stopTransaction(Transaction transaction, TransactionCallback listener) {

		new TransactionTask(202, listener).execute(transaction.id);

	}

	/**
	 * Request codes: 201 fetch, 202 stop, 203 create, 204 SMS state, 205 auto stop.
	 * updating blocks automatic updates while any request runs.
	 */
	private class TransactionTask extends
			AsyncTask<String, Boolean, String> {

		/**
		 * Result of the request, null on failure; read by handleResult on the main thread.
		 */
		private Transaction transaction;
		private TransactionRequest client;

		private TransactionCallback listener;
		private int action;
		/**
		 * Identifier handed to onError; for action 203 it is the literal string "null".
		 */
		private String plate;

		public TransactionTask(int action, TransactionCallback listener) {

			this.action = action;
			this.listener = listener;

		}

		/**
		 * Runs on the main thread before doInBackground, so updating is already true when onDue
		 * next checks it.
		 */
		@Override
		protected void onPreExecute() {
			updating = true;
			client = new TransactionRequest(context);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return runRequest(params);
		}

		/**
		 * Runs on the background thread and always returns null; results travel through the
		 * transaction and plate fields.
		 */
		protected String runRequest(String... params) {

			switch (action) {
			case 201:
				plate = params[0];
				transaction = client.checkStatus(plate);
				break;

			case 202:
				plate = params[0];
				transaction = client.stopTransaction(plate);
				break;

			case 203:
				plate = "null";
				transaction = client.createParking(params[0], params[1], params[2],
						params[3], params[4]);
				break;

			case 204:
				plate = params[0];
				transaction = client.setRemind(plate, params[1]);
				break;

			case 205:
				plate = params[0];
				transaction = client.setAutoStopTime(plate, params[1]);

				break;

			default:
				break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);

		}

		/**
		 * Clears updating before calling back, so a callback may start the next request. A null
		 * transaction, including from an unknown action, goes to onError with the client's error
		 * message.
		 */
		protected void handleResult(String result) {

			super.onPostExecute(result);
			updating = false;
			if (transaction != null
					&& listener != null) {
				listener.onResult(action, transaction);
			} else {
				if (listener != null) {
					listener.onError(action, client.getErrorMessage(), plate);
				}
			}

		}

	}

	/**
	 * Does nothing while a request runs. "smart" transactions are fetched when auto update is
	 * allowed. Otherwise, when offline, of type "sms", or online with AppData.isSmart false, the
	 * transaction is refreshed locally with the timer's elapsed time and passed to onResult as if
	 * fetched. An online "smart" transaction with auto update off and isSmart true does nothing.
	 */
	@Override
	public void onDue(Transaction t) {

		Log.i("debug", "request update");

		if (!updating) {

			if (autoUpdateAllowed && t.transactionType.equals("smart")) {
				Logger.info("TransactionManager", "Update requested from: "
						+ t.id);
				// Set before execute so later due callbacks in the same tick already see the flag.
				updating = true;

				new TransactionTask(201, this)
						.execute(t.id);
			} else if (!NetworkUtils.isOnline(context)
					|| t.transactionType.equals("sms")
					|| !AppData.isSmart
					&& NetworkUtils.isOnline(context)) {
				Log.i("TransactionManager", "Time synchroninez: "+timer.getSynced() );
				t.refresh(context, timer.getElapsedTime());
				// For a local refresh, t is the held object, so updateFrom in onResult copies it
				// onto itself.
				onResult(201, t);
			}

		}

	}

	/**
	 * Unlike onDue, ignores updating and autoUpdateAllowed, and reports to the caller's callback
	 * instead of this manager.
	 */
	public void forceUpdate(String id, TransactionCallback listener) {
		Logger.info("TransactionManager", "Forse update requested from: "
				+ id);
		new TransactionTask(201, listener)
				.execute(id);

	}

	/**
	 * Only fetch results (201) are handled. Example: a timer value of 1,000,000 ms and status 2
	 * give nextPayTime 1060 s; since 1,060,000 is later than the timer, it is kept unless a
	 * nonzero autoStopTime is earlier.
	 */
	@Override
	public void onResult(int transactionAction, Transaction t) {

		if (transactionAction == 201) {

			for (int a = 0; a < transactions.size(); a++) {

				if (t.id
						.equals(transactions.get(a).id)) {

					if (t.status == 2) {
						t.nextPayTime = (ServiceController.getService(context)
								.getTimerValue() / 1000) + 60;
					}
					// A pay time that has already been reached is replaced by autoStopTime.
					if (t.nextPayTime * 1000 <= ServiceController.getService(
							context).getTimerValue()) {

						t.nextPayTime = t.autoStopTime;

					} else {

						if (t.nextPayTime > t.autoStopTime && t.autoStopTime != 0) {
							t.nextPayTime = t.autoStopTime;
						}

					}

					// State is copied into the held object so references to it stay current.
					transactions.get(a).updateFrom(t);

					// End statuses also clear the selection, sync plate statuses, update the
					// stored timestamp and call ParkingData.deleteTransactionsBefore with the
					// current timer value before notifying.
					if (( t.status == 3|| t.status == 5
							|| t.status == 7|| t.status == 8
							|| t.status == 10)) {
						selectTransaction(null);
						removeTransaction(t);
						ParkingData.syncPlateStatuses(context);

						ParkingData.updateTransactionTimestamp(
								context,
								t,
								timer.getElapsedTime());

						ParkingData
								.deleteTransactionsBefore(context, timer.getElapsedTime());
						
						if (listener != null) {
							listener.onTransactionChanged(t);
						}
					}
					// Statuses 0, 1 and 6 forward the payment status to the listener.
					if (t.status == 0
							|| t.status == 1
							|| t.status == 6) {
						listener.onPaymentStatus(t.paymentStatus);
					}
				}
			}

		}

	}

	/**
	 * Only fetch failures are handled; status -1 is not an end status, so the transaction stays
	 * held and becomes due again.
	 */
	@Override
	public void onError(int transactionAction, String error, String id) {
		Logger.error("TransactionUpdater", "Error: " + error);
		if (transactionAction == 201) {

			Transaction transaction = getTransactionById(id);
			if (transaction != null) {
				transaction.status = -1;
				transaction.nextPayTime = (ServiceController.getService(context)
						.getTimerValue() / 1000) + 30; // Retry the sync in 30 seconds.
			}

		}

	}
}
