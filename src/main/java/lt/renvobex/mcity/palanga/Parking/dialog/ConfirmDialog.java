/*
 * Builds a two-button dialog from texts held in the fragment's argument Bundle and reports the
 * user's choice through two optional listeners. Each setter writes into that Bundle through
 * texts(), which creates the Bundle on first use, so setters can run before the fragment is shown.
 * onCreateDialog reads the Bundle back and skips any title, warning or message left unset. The
 * listener fields live only on this instance, so after the fragment is recreated they are null
 * until set again, and clicks then do nothing.
 */
package lt.renvobex.mcity.palanga.Parking.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Yes/no dialog fragment for sending an SMS: title, warning, confirmation text and two buttons. The
 * texts are kept in the arguments, so they survive recreation; the listeners must be set again.
 */
public class ConfirmDialog extends DialogFragment {

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

    private static final String TITLE = "title";
    private static final String WARNING = "warning";
    private static final String MESSAGE = "message";
    /**
     * Kept only so callers can read it back through getSmsText; onCreateDialog does not show it.
     */
    private static final String SMS_TEXT = "sms_text";
    private static final String POSITIVE = "positive";
    private static final String NEGATIVE = "negative";

    private ConfirmListener confirmListener;
    private CancelListener cancelListener;

    /**
     * Returns the arguments Bundle, creating and attaching an empty one when none is set yet;
     * every setter and getter goes through here, so a value set before showing is the one
     * onCreateDialog reads.
     */
    protected Bundle texts() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        return args;
    }

    public void setTitle(String title) {
        texts().putString(TITLE, title);
    }

    public void setWarning(String warning) {
        texts().putString(WARNING, warning);
    }

    public void setConfirmationText(String message) {
        texts().putString(MESSAGE, message);
    }

    public void setSmsText(String smsText) {
        texts().putString(SMS_TEXT, smsText);
    }

    public String getSmsText() {
        return texts().getString(SMS_TEXT);
    }

    public void setPositiveText(String text) {
        texts().putString(POSITIVE, text);
    }

    public void setNegativeText(String text) {
        texts().putString(NEGATIVE, text);
    }

    public void setConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }

    public void setCancelListener(CancelListener listener) {
        cancelListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = texts();
        ParkingDialogBuilder builder = new ParkingDialogBuilder(getActivity());
        if (args.getString(TITLE) != null) {
            builder.setTitleText(args.getString(TITLE));
        }
        if (args.getString(WARNING) != null) {
            builder.setTip(args.getString(WARNING));
        }
        if (args.getString(MESSAGE) != null) {
            builder.setMessageText(args.getString(MESSAGE));
        }
        builder.setPositiveButton(args.getString(POSITIVE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
        builder.setNegativeButton(args.getString(NEGATIVE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        return builder.create();
    }

    /**
     * A dialog cancelled by back or an outside touch is reported through cancelListener, the same
     * listener the negative button calls.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }
}
