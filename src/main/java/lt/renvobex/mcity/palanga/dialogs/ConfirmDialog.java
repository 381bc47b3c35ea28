/*
 * Shows a two-button confirm dialog with the app's standard positive and negative labels and
 * reports the answer through a BooleanListener. The positive button gives true; the negative
 * button or a cancel gives false. Unlike DialogHelper.showConfirm it returns nothing, and any
 * exception while building it is reported through ACRA and then swallowed.
 */
package lt.renvobex.mcity.palanga.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.Gravity;
import android.widget.TextView;

import syrelix.Parking.R;
import lt.renvobex.mcity.palanga.dialogs.DialogHelper.BooleanListener;

public class ConfirmDialog {

	public static void showConfirm(Context activity, String inAppMessage, final BooleanListener l) {
		// A restricted context shows nothing and never calls the listener.
		if (activity.isRestricted()) {
			return;
		}
		try {
			// The message view is looked up on the dialog returned by show(), after its content
			// has been created, and is then centered.
			TextView tv = (TextView) new AlertDialog.Builder(activity).setTitle(null).setMessage(inAppMessage)
					.setPositiveButton(activity.getResources().getString(R.string.d_positive_button), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (l != null) {
								l.onResult(true);
							}

						}
					}).setNegativeButton(activity.getResources().getString(R.string.d_negative_button), new DialogInterface.OnClickListener() {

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
					}).show().findViewById(android.R.id.message);
			tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		} catch (Exception e) {
			org.acra.ACRA.getErrorReporter().handleException(e);
			e.printStackTrace();
		}

	}

}
