package app.popup;

import android.content.DialogInterface;

import java.io.Serializable;

/**
 * What app.dialog.PopupDialogFragment shows: a full-screen, untitled dialog with a layout of its
 * own (an explanation or intro popup), the view in it whose click closes the popup, whether back
 * cancels it, and who hears of its dismissal. Handed in the fragment arguments ("DIALOG_INFO").
 */
public class DialogOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Layout resource of the popup's content. */
    public int layoutId;
    /** Id of the view in the layout that closes the popup; 0 for none. */
    public int viewId;
    public boolean cancelable = true;
    /** Told when the popup closes; should be Serializable to outlive a re-creation. */
    public DialogInterface.OnDismissListener onDismissListener;

    public DialogOptions() {
    }

    /** Name the Kotlin callers use for viewId. */
    public int getCloseButtonId() {
        return viewId;
    }

    public void setCloseButtonId(final int closeButtonId) {
        viewId = closeButtonId;
    }
}
