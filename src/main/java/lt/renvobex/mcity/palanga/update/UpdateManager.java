/*
 * Runs the app's data updates as a chain of UpdateTask runs, one at a time. checkUpdates sets
 * pending flags from version mismatches, from a missing payment version and from codes queued
 * statically through queueUpdate. startNextUpdate launches the first pending task in the order
 * cities, coordinates, zones, payments and clears its flag. onActionComplete, called back by each
 * task, saves AppData, copies the coordinates database, notifies the UpdateListener and starts the
 * next step. When nothing is left it checks the stored data once and restarts missing parts before
 * reporting onAllUpdatesDone, while a failure ends the chain through onMessage.
 */
package lt.renvobex.mcity.palanga.update;

import android.content.Context;
import android.database.Cursor;

import syrelix.Parking.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import lt.renvobex.mcity.palanga.api.TaskListener;
import lt.renvobex.mcity.palanga.api.UpdateTask;
import lt.renvobex.mcity.palanga.config.AppData;
import lt.renvobex.mcity.palanga.config.StaticData;
import lt.renvobex.mcity.palanga.database.CityAdapter;
import lt.renvobex.mcity.palanga.database.CoordinatesAdapter;
import lt.renvobex.mcity.palanga.database.ZoneAdapter;
import lt.renvobex.mcity.palanga.dialogs.FinishDialog;
import lt.renvobex.mcity.palanga.service.CounterService;
import lt.renvobex.mcity.palanga.service.ServiceController;
import lt.renvobex.mcity.palanga.util.Logger;

public class UpdateManager implements TaskListener
{
	/**
	 * Static, so codes queued before a manager exists are seen by the next checkUpdates, which
	 * takes them off the queue.
	 */
	private static List<Integer> pendingUpdates = new ArrayList<Integer>();

	
	/**
	 * These flags are set only by checkUpdates and isDataComplete, and startNextUpdate clears each
	 * one as its task is launched.
	 */
	private boolean coordinatesPending;
	private boolean zonesPending;
	private boolean citiesPending;
	private boolean paymentsPending;
	private Context appContext;
	/**
	 * When true, tasks run without a progress dialog.
	 */
	private boolean silent;
	/**
	 * Listener-side code (5, 1, 3 or 7) of the step now running, passed to onStepCompleted and
	 * onStepFailed.
	 */
	private int currentAction;
	/**
	 * Limits the completeness re-check in onActionComplete to one run per manager.
	 */
	private boolean retried;
	/**
	 * Every completion, failure and finish calls this without a null check, so it must be set.
	 */
	UpdateListener listener;

	public UpdateManager(Context _context, UpdateListener _listener)
	{
		appContext = _context;
		silent = false;
		retried = false;
		listener = _listener;
	}

	/**
	 * Only codes 1, 3 and 5 have an effect; checkUpdates discards any other code when it empties
	 * the queue.
	 */
	public static void queueUpdate(int _action)
	{
		pendingUpdates.add(_action);
	}

	public void setSilent(boolean _silent)
	{
		silent = _silent;
	}

	/**
	 * If checkUpdates finds nothing pending, onAllUpdatesDone fires at once and no task runs.
	 */
	public void runUpdates()
	{
		checkUpdates();

		if (coordinatesPending || zonesPending || citiesPending || paymentsPending)
		{
			startNextUpdate();
		}
		else
		{
			finishUpdates();
		}
	}

	/**
	 * Only raises flags and never lowers them, so flags left over from an earlier check stay set.
	 */
	public void checkUpdates()
	{//gal palikti false, o gal iskart tikrinti koord versija
		// A coordinates update is needed when the StaticData version differs from the one saved in
		// AppData; zones and cities follow the same rule.
		if (!StaticData.coordinatesVersion.equals(AppData.mapVersion))
			coordinatesPending=true;

		if (!StaticData.zonesVersionCache.equals(AppData.zonesVersion))
			zonesPending = true;

		if (!StaticData.citiesVersionCache.equals(AppData.citiesVersion))
			citiesPending = true;

		// the bank list is loaded when none was loaded yet
		if (AppData.paymentVersion.equals("null"))
			paymentsPending = true;

		if (pendingUpdates != null && !pendingUpdates.isEmpty())
		{
			for (int i = 0; i < pendingUpdates.size(); i++)
			{
				int action = pendingUpdates.get(i);

				// queued codes: 1 coordinates, 3 zones, 5 cities
				switch (action)
				{
					case 1:
						coordinatesPending = true;
						break;
					case 3:
						zonesPending = true;
						break;
					case 5:
						citiesPending = true;
						break;
					default:
						;
				}
			}
			// Clearing after the loop applies every queued code once and carries none into the
			// next check.
			pendingUpdates.clear();
		}

	}

	/**
	 * Starts at most one task and returns whether it did. The next step starts only from
	 * onActionComplete, so tasks never overlap: with coordinates and payments both pending,
	 * coordinates runs first and payments starts after it completes.
	 */
	private boolean startNextUpdate()
	{
		boolean result = true;

		if (citiesPending)
		{
			Logger.warning("UpdateManager", "Updating CITIES");

			// Task codes (55, 33, 34, 66) differ from the listener codes (5, 1, 3, 7) stored in
			// currentAction.
			UpdateTask task = new UpdateTask(appContext, 55, this, !silent, appContext.getResources().getString(R.string.message_updating_cities));
			task.execute();
			// The flag is cleared when the task starts, not when it succeeds, so this chain does
			// not retry a failed step.
			citiesPending = false;
			currentAction = 5;
		}
		else if (coordinatesPending)
		{
			Logger.warning("UpdateManager", "Updating zone coordinates databse");

			UpdateTask task = new UpdateTask(appContext, 33, this, !silent, appContext.getResources().getString(R.string.message_updating_map));
			task.execute();
			coordinatesPending = false;
			currentAction = 1;
			// Clears the running service's zones while the coordinates update; this is skipped
			// when ServiceController returns no service.
			CounterService service = ServiceController.getService(appContext);
			if (service != null)
			{
				service.setZones(null);
			}
		}
		else if (zonesPending)
		{
			Logger.warning("UpdateManager", "Updating zones");

			UpdateTask task = new UpdateTask(appContext, 34, this, !silent, appContext.getResources().getString(R.string.message_updating_zones));
			task.execute();
			zonesPending = false;
			currentAction = 3;
		}
		else if (paymentsPending)
		{
			Logger.warning("UpdateManager", "Updating payment data");

			// Uses the default loader text.
			UpdateTask task = new UpdateTask(appContext, 66, this, !silent);
			task.execute();
			paymentsPending = false;
			currentAction = 7;
		}
		else
		{
			result = false;
		}

		return result;
	}

	/**
	 * Receives the task code rather than currentAction, so 33 marks the coordinates download; it
	 * runs on the UI thread through onPostExecute.
	 */
	@Override
	public void onActionComplete(int _action)
	{

		//save db version on success
		AppData.saveAppData(appContext);

		//copy map DB 
		if (_action == 33)
		{
			// The downloaded file in the app's files directory is handed to CoordinatesAdapter as
			// a stream. If the file is missing or the copy throws, the error goes to ACRA and the
			// chain still continues.
			File databaseFile = new File(appContext.getFilesDir(), "coordinates.sqlite");
			try
			{
				InputStream fis = new FileInputStream(databaseFile);

				CoordinatesAdapter.copyCoordinatesDatabase(appContext, fis);

			}
			catch (FileNotFoundException e)
			{
				Logger.error("UpdateManager", "Database file coordinates.sqlite was not found!");

				e.printStackTrace();
				org.acra.ACRA.getErrorReporter().handleException(e);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				org.acra.ACRA.getErrorReporter().handleException(e);
			}
		}

		// Reported before the next step starts, while currentAction still names the finished step.
		listener.onStepCompleted(currentAction);

		boolean started = startNextUpdate();

		// With nothing pending, a single isDataComplete pass re-raises flags for missing or empty
		// data. If that restarts a step, the error dialog is shown, and onStepFailed reports the
		// restarted step because startNextUpdate has already moved currentAction on. Later empty
		// queues finish without another check.
		if (!started)
		{
			// once, re-check the stored data and update whatever is still missing
			if (!retried && !isDataComplete())
			{
				retried = true;

				started = startNextUpdate();

				if (!started)
					finishUpdates();
				else
					onMessage(appContext.getResources().getString(R.string.error_update_error), true);

			}
			else
				finishUpdates();
		}
	}

	/**
	 * Returns true only when the coordinates database file exists and the zone and city tables
	 * each have at least one row. As a side effect it sets the pending flags for missing parts. It
	 * also writes the StaticData version into AppData for parts that are present and "1" for parts
	 * that are missing. settingsUpdated is always true.
	 */
	private boolean isDataComplete()
	{
		boolean result = true;

		boolean coordinatesUpdated = appContext.getDatabasePath("coordinates.sqlite").exists();
		boolean settingsUpdated = true;
		boolean zonesUpdated;
		boolean citiesUpdated;
		// Holds AppData.syncLock while reading the databases and writing the AppData versions.
		synchronized (AppData.syncLock)
		{
			ZoneAdapter zoneAdapter = new ZoneAdapter(appContext);
			zoneAdapter.open();

			Cursor zoneCursor = zoneAdapter.queryZones();
			// moveToFirst is false on an empty cursor, so an empty table counts as not updated.
			zonesUpdated = zoneCursor.moveToFirst();
			zoneCursor.close();
			zoneAdapter.close();



			CityAdapter cityAdapter = new CityAdapter(appContext);
			cityAdapter.open();

			Cursor cityCursor = cityAdapter.queryCities();
			citiesUpdated = cityCursor.moveToFirst();
			cityCursor.close();
			cityAdapter.close();



			coordinatesPending = !coordinatesUpdated;
			zonesPending = !zonesUpdated;
			citiesPending = !citiesUpdated;



			AppData.mapVersion = coordinatesUpdated ? StaticData.coordinatesVersion : "1";
			AppData.zonesVersion = zonesUpdated ? StaticData.zonesVersionCache : "1";
			AppData.citiesVersion = citiesUpdated ? StaticData.citiesVersionCache : "1";

			if (!coordinatesUpdated || !settingsUpdated || !zonesUpdated || !citiesUpdated)
				result = false;
		}

		return result;
	}

	/**
	 * Called by UpdateTask on failure and by onActionComplete after a restart. It reports
	 * onStepFailed and starts nothing, so the chain stops here without onAllUpdatesDone.
	 */
	@Override
	public void onMessage(String _message, boolean _showDialog)
	{
		if (_showDialog)
			FinishDialog.showFinishable(appContext, _message, true);

		listener.onStepFailed(currentAction);
	}

	private void finishUpdates()
	{
		listener.onAllUpdatesDone();
	}



}
