/*
 * Runs one numbered server or data-update action off the UI thread and reports the outcome to a
 * TaskListener. The constructor can build a non-cancelable progress dialog, which onPreExecute
 * shows. runAction picks the ParkingRequests or UpdateSystem call for the code and keeps the
 * success flag and error text in fields. deliverResult, run from onPostExecute, dismisses the
 * dialog and calls the listener.
 */
package lt.renvobex.mcity.palanga.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import syrelix.Parking.R;

public class UpdateTask extends AsyncTask<String, Void, String>
{
	private TaskListener listener;
	private int action;
	private String resultMessage;
	private boolean succeeded;
	private Context context;
	private boolean showLoader;
	private ProgressDialog loaderDialog;

	@Override
	protected String doInBackground(String... params)
	{
		return runAction(params);
	}

	@Override
	protected void onPostExecute(String result)
	{
		deliverResult(result);
	}

	public UpdateTask(Context _context, int _action, TaskListener _listener, boolean _showLoader)
	{
		// Falls back to the default loader text from resources; _context is dereferenced here, so
		// it cannot be null.
		this(_context, _action, _listener, _showLoader, _context.getResources().getString(R.string.message_default_loader));
	}

	public UpdateTask(Context _context, int _action, TaskListener _listener, boolean _showLoader, String _loaderMessage)
	{
		context = _context;
		action = _action;
		listener = _listener;

		showLoader = _showLoader;
		// The dialog exists only when _showLoader is true; onPreExecute and deliverResult check
		// showLoader before touching it.
		if (_showLoader)
		{
			loaderDialog = new ProgressDialog(_context);
			loaderDialog.setCancelable(false);
			loaderDialog.setMessage(_loaderMessage);
		}
	}

	@Override
	protected void onPreExecute()
	{
		if (showLoader)
			loaderDialog.show();

		super.onPreExecute();
	}

	/**
	 * Runs on the background thread and always returns null; the outcome travels in succeeded and
	 * resultMessage, which AsyncTask makes visible to onPostExecute. params must hold as many
	 * values as the chosen call reads: three for codes 21 and 88, two for 77, one for 11, none for
	 * the update codes.
	 */
	protected String runAction(String... params)
	{
		ParkingRequests parking = new ParkingRequests(context);
		UpdateSystem updater = new UpdateSystem(context);

		switch (action)
		{
			case 11:
				succeeded = parking.registerDevice(params[0]);
				resultMessage = parking.getErrorMessage();
				break;
			case 21:
				succeeded = parking.loadActiveParking(params[0], params[1], params[2]);
				resultMessage = parking.getErrorMessage();
				break;
			case 77:
				succeeded = parking.setAutoPayment(params[0], params[1]);
				resultMessage = parking.getErrorMessage();
				break;
			case 88:
				succeeded = parking.initPayment(params[0], params[1], params[2]);
				resultMessage = parking.getErrorMessage();
				break;
			case 33:
				succeeded = updater.updateZoneGps();
				resultMessage = updater.getErrorMessage();
				break;
			case 34:
				succeeded = updater.updateZones();
				resultMessage = updater.getErrorMessage();
				break;
			case 66:
				succeeded = updater.updatePayments();
				resultMessage = updater.getErrorMessage();
				break;
				case 55:
					succeeded = updater.updateCities();
					resultMessage = updater.getErrorMessage();
					break;

			// An unknown code leaves succeeded false and resultMessage null, so deliverResult
			// reports a null message to the listener.
			default:
				;
		}
		return null;
	}

	protected void deliverResult(String result)
	{
		super.onPostExecute(result);
		// The cast needs context to be an Activity whenever the dialog is showing; dismissal is
		// skipped once the Activity is finishing, and a dismiss exception is only printed.
		if (showLoader && loaderDialog != null && loaderDialog.isShowing() && !((Activity) context).isFinishing())
		{
			try
			{
				loaderDialog.dismiss();
				loaderDialog = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		if (listener != null)
		{

			// A failure for action code 1 is shown as a dialog; every other failed code is passed
			// on as a plain message.
			if (succeeded)
				listener.onActionComplete(action);
			else if (action != 1)
				listener.onMessage(resultMessage, false);
			else
				listener.onMessage(resultMessage, true);
		}
	}
}
