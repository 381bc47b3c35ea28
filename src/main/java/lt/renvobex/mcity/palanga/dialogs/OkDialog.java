/*
 * Shows a message with a single button and calls OkCallback.onAccept whether the user presses that
 * button or cancels the dialog. It then returns the shown dialog with its message centered.
 */
package lt.renvobex.mcity.palanga.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.Gravity;
import android.widget.TextView;

public class OkDialog {
	
	public interface OkCallback {
		
		void onAccept();
		
	}

	/**
	 * The button label is a literal instead of a string resource. onAccept runs for either the
	 * button or a cancel, so callers handle both through one path.
	 */
	public static AlertDialog showOk(Context activity, String inAppMessage,final OkCallback l ) {
		AlertDialog ad=null;
		ad = new AlertDialog.Builder(activity).setTitle(null).setMessage(inAppMessage).setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				l.onAccept();

			}
		}).setPositiveButton("Gerai", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				l.onAccept();

			}
		}).show();

		// The message view is looked up after show(), once the dialog's content exists.
		TextView tv = (TextView) ad.findViewById(android.R.id.message);
		tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		return ad;
	}

}
