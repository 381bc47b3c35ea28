/*
 * Robolectric checks that each dialog helper shows its text and routes button presses to its
 * callback. They also check that the SMS confirmation fragment shows its confirmation and warning
 * texts and calls only the confirm listener. Every callback appends to one list, so a single
 * assertion checks the order of all answers. press reads the latest dialog's button text before
 * clicking, then idles the main looper so the callbacks the click posted run before the next step.
 */
package lt.renvobex.mcity.palanga.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import syrelix.Parking.R;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	/**
	 * Results in press order: Booleans from BooleanListener, and strings from the other callbacks.
	 */
	private final List<Object> answers = new ArrayList<Object>();
	private final DialogHelper.BooleanListener record = new DialogHelper.BooleanListener() {
		@Override
		public void onResult(boolean result) {
			answers.add(result);
		}
	};

	@Test
	public void confirmOkFinishAndGpsDialogsShowAndAnswer() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		DialogHelper.showConfirm(activity, "Stop parking?", record);
		assertEquals("Stop parking?", message());
		// The positive button of DialogHelper's confirmation gives true.
		press(DialogInterface.BUTTON_POSITIVE);
		ConfirmDialog.showConfirm(activity, "Exit?", record);
		// This package's ConfirmDialog gives false on its negative button.
		press(DialogInterface.BUTTON_NEGATIVE);
		GpsDialog.showGpsSettings(activity, "No GPS", record);
		// The GPS dialog's positive button is labelled "GPS settings" and answers true.
		assertEquals("GPS settings", press(DialogInterface.BUTTON_POSITIVE));
		OkDialog.showOk(activity, "Saved", new OkDialog.OkCallback() {
			@Override
			public void onAccept() {
				answers.add("ok");
			}
		});
		press(DialogInterface.BUTTON_POSITIVE);
		// One entry per pressed dialog, in the order they were shown.
		assertEquals(Arrays.<Object>asList(true, false, true, "ok"), answers);

		// With true, the positive button finishes the activity that hosts the dialog.
		FinishDialog.showFinishable(activity, "Bye", true);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void smsConfirmFragmentShowsItsTextsAndAnswers() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Fully qualified because this package has its own ConfirmDialog, the one used above.
		lt.renvobex.mcity.palanga.Parking.dialog.ConfirmDialog dialog = new lt.renvobex.mcity.palanga.Parking.dialog.ConfirmDialog();
		dialog.setTitle("Send SMS");
		dialog.setWarning("Operator fees apply");
		dialog.setConfirmationText("Send PK 1 R ABC123 to 1332?");
		dialog.setSmsText("PK 1 R ABC123");
		dialog.setPositiveText("Yes");
		dialog.setNegativeText("No");
		dialog.setConfirmListener(new lt.renvobex.mcity.palanga.Parking.dialog.ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				answers.add("confirmed");
			}
		});
		dialog.setCancelListener(new lt.renvobex.mcity.palanga.Parking.dialog.ConfirmDialog.CancelListener() {
			@Override
			public void onCancel() {
				answers.add("cancelled");
			}
		});
		// The fragment transaction is committed asynchronously, so the looper must idle before the
		// dialog exists.
		dialog.show(activity.getSupportFragmentManager(), "DIALOG_CONFIRM_SEND_SMS");
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation text appears in the layout's R.id.message view and the warning in
		// R.id.tip.
		assertEquals("Send PK 1 R ABC123 to 1332?", ((TextView) shown.findViewById(R.id.message)).getText().toString());
		assertEquals("Operator fees apply", ((TextView) shown.findViewById(R.id.tip)).getText().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		// The cancel listener is never called when the positive button is pressed.
		assertEquals(Arrays.<Object>asList("confirmed"), answers);
		assertEquals("PK 1 R ABC123", dialog.getSmsText());
	}

	private static String message() {
		// Reads the platform message view of the latest dialog, which holds the text passed to
		// showConfirm.
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
	}

	// Presses a button of the latest dialog and returns its text.
	private static String press(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The text is read before the click because the click may dismiss the dialog.
		String text = dialog.getButton(which).getText().toString();
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return text;
	}
}
