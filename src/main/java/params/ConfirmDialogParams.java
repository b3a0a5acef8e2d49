package params;

import android.app.ProgressDialog;

import app.dialog2.SerializablePageFactory;
import app.dialog2.SerializableProgressUpdater;

/**
 * Params of the progress dialog (app.dialog.ProgressDialogFragment): the alert fields of
 * DialogParams (title, message, cancelable, cancelListener, clickListener) plus the progress bar
 * settings, the text of its one (negative) button, and the poller / updater that move the bar.
 * Defaults give a spinning, indeterminate dialog.
 */
public class ConfirmDialogParams extends DialogParams {

    private static final long serialVersionUID = 1L;

    /** ProgressDialog.STYLE_SPINNER or STYLE_HORIZONTAL. */
    public int progressStyle = ProgressDialog.STYLE_SPINNER;
    public boolean indeterminate = true;
    public int max = 100;
    public int progress;

    /** When set, the poller is asked for the next progress value and delay while shown. */
    public boolean polling;
    public SerializablePageFactory poller;
    /** Applies posted progress messages to the dialog. */
    public SerializableProgressUpdater updater;

    /** Horizontal bar: whether the percentage is shown next to the bar. */
    public boolean showsPercent = true;
    /** Used for progress messages the updater does not handle. */
    public SerializableProgressUpdater fallbackUpdater;

    /** Label of the dialog's button (negative position); no button when empty. */
    public String buttonText;

    /** Whether a touch outside the progress dialog cancels it; off unless a caller turns it on. */
    public boolean canceledOnTouchOutside;

    public ConfirmDialogParams() {
    }

    /** Name some screens use for the dialog's message. */
    public String getDialogMessage() {
        return message;
    }

    public void setDialogMessage(final String text) {
        this.message = text;
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public void setIndeterminate(final boolean indeterminate) {
        this.indeterminate = indeterminate;
    }
}
