/*
 * Shows a one-button message dialog that can finish the calling Activity when the user presses the
 * button or cancels. Both public methods delegate to buildFinishDialog. It shows nothing when the
 * context is an Activity that is already finishing, and it returns null in that case or when
 * building fails.
 */
package lt.renvobex.mcity.palanga.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.Gravity;
import android.widget.TextView;

import syrelix.Parking.R;

public class FinishDialog {

	public static AlertDialog showFinishable(final Context activity, String inAppMessage, final boolean finishAcitivtyAfter) {
		// An empty title is passed instead of null.
		return buildFinishDialog(activity, inAppMessage, "", finishAcitivtyAfter);
	}

	public static AlertDialog showFinishableTitled(final Context activity, String inAppMessage, String title, final boolean finishAcitivtyAfter) {
		return buildFinishDialog(activity, inAppMessage, title, finishAcitivtyAfter);
	}

	
	private static AlertDialog buildFinishDialog(final Context c, String inAppMessage, String title, final boolean finishAcitivtyAfter) {
		boolean isActivity = false;
		boolean activityIsRunning = true;
		// Contexts that are not an Activity keep activityIsRunning true, so a dialog is always
		// attempted for them.
		if (c instanceof Activity) {
			isActivity = true;
			activityIsRunning = !((Activity) c).isFinishing();
		}
		AlertDialog ad = null;
		// A finishing Activity gets no dialog and null is returned; a running Activity or any
		// other context gets the dialog.
		if (activityIsRunning || !isActivity) {
			try {
				ad = new AlertDialog.Builder(c).setTitle(title).setMessage(inAppMessage).setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// finishAcitivtyAfter decides whether closing the dialog also finishes the
						// Activity; cancelling and pressing the button have the same effect.
						if (finishAcitivtyAfter) {
							((Activity) c).finish();
						}
					}
				}).setPositiveButton(c.getResources().getString(R.string.d_warning_button), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (finishAcitivtyAfter) {
							((Activity) c).finish();
						}
					}
				}).show();

				TextView tv = (TextView) ad.findViewById(android.R.id.message);
				tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			} catch (Exception e) {
				org.acra.ACRA.getErrorReporter().handleException(e);
				e.printStackTrace();
				// Returns null directly, even if show() had already displayed the dialog.
				return null;
			}
		}
		return ad;
	}

}
