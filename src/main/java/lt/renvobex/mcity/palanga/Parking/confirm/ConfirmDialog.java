package lt.renvobex.mcity.palanga.Parking.confirm;

/**
 * The SMS module's confirm dialog: the same dialog, with a note in place of the warning and the
 * SMS text kept as data to read back on confirm.
 */
public class ConfirmDialog extends lt.renvobex.mcity.palanga.Parking.dialog.ConfirmDialog {

    public void setNote(String note) {
        setWarning(note);
    }

    public void setMessage(String message) {
        setConfirmationText(message);
    }

    public void setData(String data) {
        setSmsText(data);
    }

    public String getData() {
        return getSmsText();
    }

    public void setOnConfirmListener(ConfirmListener listener) {
        setConfirmListener(listener);
    }
}
