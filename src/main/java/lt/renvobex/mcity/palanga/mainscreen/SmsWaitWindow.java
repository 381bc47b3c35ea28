package lt.renvobex.mcity.palanga.mainscreen;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import syrelix.Parking.R;

import lt.renvobex.mcity.palanga.slider.SlideWindow;

/**
 * SMS waiting notification fragment.
 */
public class SmsWaitWindow extends SlideWindow {

    private ProgressDialog progressDialog;
    private Handler handler = new Handler();
    /**
     * Counts seconds since the wait started; it is reset to zero whenever the wait stops or times
     * out.
     */
    private int waitSeconds = 0;

    // true while waiting for the SMS confirmation
    public static boolean smsWaiting = false;

    /**
     * Initialize all UI components of
     * this fragment.
     *
     * @param context context
     * @param contentLayout content layout id
     */
    public SmsWaitWindow(Context context, int contentLayout) {
        super(context, contentLayout);
        initProgressDialog(context);
    }

    private void initProgressDialog(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
    }

    /**
     * Starts SMS waiting. When the wait
     * times out, onSmsError is called.
     */
    public void startSmsWait() {
        smsWaiting = true;
        showProgress(getContext().getString(R.string.message_sms_send));
    }

    private void showProgress(String progressMessge) {
        progressDialog.setMessage(progressMessge);
        showDialog();

        // check elapsed time once a second; a loop still posted from an earlier wait is dropped first
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check runs once a second and the count increases after it, so the timeout
                // fires on about the 62nd tick.
                if (waitSeconds > 60) {
                    waitSeconds = 0;
                    stopWait();
                    onSmsError(getContext().getString(R.string.message_not_received_sms_confirm), false);
                } else {
                    // The same runnable posts itself again, so stopWait must remove all callbacks
                    // to end the loop.
                    handler.postDelayed(this, 1000);
                }
                waitSeconds++;
            }
        }, 1000);
    }

    /**
     * Stops SMS waiting.
     */
    public void stopWait() {
        smsWaiting = false;

        // Removing every callback also cancels a pending timeout, so onSmsError is not called
        // after a manual stop.
        handler.removeCallbacksAndMessages(null);
        waitSeconds = 0;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows progress dialog.
     */
    private void showDialog() {
        if (progressDialog == null) {
            initProgressDialog(getContext());
        }

        progressDialog.show();
    }

    public void resumeSmsWait() {
        smsWaiting = true;
        showProgress(getContext().getString(R.string.message_sms_send));

    }

    /**
     * Subclasses override this to react to a timeout; the flag tells them whether to reset the
     * order status.
     */
    public void onSmsError(String errorMessage, boolean resetOrderStatus) {
        // no-op by default
    }

    public void onTimeChanged(long time) {
        stopWait();
    }

    public void onCancelled() {
        stopWait();
    }

    public void onBackClicked() {
    }

    public void onRefreshClicked() {
    }
}
