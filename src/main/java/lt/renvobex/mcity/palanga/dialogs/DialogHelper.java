/*
 * Builds AlertDialogs with centered messages and routes button presses to small callback
 * interfaces. The public methods only choose labels and delegate. showConfirm and showWithButtons
 * go through buildBooleanDialog, which maps the positive button to true and the negative button or
 * a cancel to false. showWithNeutral goes through buildThreeButtonDialog, which cannot be
 * cancelled and passes on the DialogInterface button constant instead. Each builder returns the
 * shown dialog, or null when the context is restricted or building fails, so callers must handle a
 * null result.
 */
package lt.renvobex.mcity.palanga.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.Gravity;
import android.widget.TextView;

import syrelix.Parking.R;

public class DialogHelper {

	// Interfaces:
	public interface BooleanListener {
		/**
		 * Receives true for the positive button and false for the negative button or a cancel.
		 */
		public void onResult(boolean result);
	}

	public interface ButtonIndexListener {
		/**
		 * Receives DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
		 */
		public void onButton(int buttonWhich);
	}

	// Api:
	public static AlertDialog showConfirm(Context activity, String inAppMessage, BooleanListener l) {

		// Passes a null title and takes both button labels from string resources.
		return buildBooleanDialog(activity, inAppMessage, null, activity.getResources().getString(R.string.d_positive_button), activity.getResources().getString(R.string.d_negative_button), l);
	}

	public static AlertDialog showWithButtons(Context activity, String inAppMessage, String title, String positiveButtonText, String negativeButtonText, BooleanListener l) {
		return buildBooleanDialog(activity, inAppMessage, title, positiveButtonText, negativeButtonText, l);
	}

	public static AlertDialog showWithNeutral(Context activity, String inAppMessage, String title, String positiveButtonText, String negativeButtonText, String neutralButtonText, ButtonIndexListener l) {
		return buildThreeButtonDialog(activity, inAppMessage, title, positiveButtonText, negativeButtonText, neutralButtonText, l);
	}

	// Fabrics:
	private static AlertDialog buildBooleanDialog(final Context activity, String inAppMessage, String title, String positiveButtonText, String negativeButtonText, final BooleanListener l) {
		AlertDialog ad = null;
		// A restricted context gets no dialog, and the listener is never called.
		if (activity.isRestricted()) {
			return null;
		}
		try {
			ad = new AlertDialog.Builder(activity).setTitle(title).setMessage(inAppMessage).setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The listener may be null, in which case the buttons only dismiss the dialog.
					if (l != null) {
						l.onResult(true);
					}					
				}
			}).setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (l != null) {
						l.onResult(false);
					}			

				}
			}).setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					if (l != null) {
						l.onResult(false);
					}					
				}
			}).show();

			// The message view is looked up on the shown dialog; a failure here also lands in the
			// catch.
			TextView tv = (TextView) ad.findViewById(android.R.id.message);
			tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		} catch (Exception e) {
			org.acra.ACRA.getErrorReporter().handleException(e);
			e.printStackTrace();
			// Any exception, including one thrown after show() has already run, makes the method
			// return null.
			ad = null;
		}		
		return ad;
	}

	private static AlertDialog buildThreeButtonDialog(final Context activity, String inAppMessage, String title, String positiveButtonText, String negativeButtonText, String neutralButtonText,
			final ButtonIndexListener l) {
		AlertDialog ad = null;
		if (activity.isRestricted()) {
			return null;
		}
		try {
			// Because setCancelable(false) stops the back key from dismissing the dialog, the
			// listener is reached only through one of the three buttons, and no cancel listener is
			// set.
			ad = new AlertDialog.Builder(activity).setTitle(title).setMessage(inAppMessage).setCancelable(false).setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (l != null) {
						// Each button passes its own fixed constant instead of which, though
						// AlertDialog supplies the same value for these buttons.
						l.onButton(DialogInterface.BUTTON_POSITIVE);
					}
				}
			}).setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (l != null) {
						l.onButton(DialogInterface.BUTTON_NEGATIVE);
					}
				}
			}).setNeutralButton(neutralButtonText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (l != null) {
						l.onButton(DialogInterface.BUTTON_NEUTRAL);
					}
				}
			}).show();

			TextView tv = (TextView) ad.findViewById(android.R.id.message);
			tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		} catch (Exception e) {
			org.acra.ACRA.getErrorReporter().handleException(e);
			e.printStackTrace();
			ad = null;
		}		
		return ad;
	}
}
