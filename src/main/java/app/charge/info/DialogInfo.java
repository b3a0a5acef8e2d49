package app.charge.info;

import java.io.Serializable;

import app.dialog2.SerializableDialogAction;
import app.dialog2.SerializableDialogButtonClickListener;

/**
 * What the security-code dialog (SecurityCodeInputDialogFragment) is shown with, under its
 * "DIALOG_INFO" argument: the text naming the card, the flow to continue with the code, the
 * listener of its "next" button and the action run when the dialog is cancelled.
 */
public class DialogInfo implements Serializable {

    /** Text shown above the input, e.g. the card's last four digits. */
    public String message;

    /** The flow the entered code continues; null sends nothing. */
    public SelectionCallback callback;

    /** Listener of the dialog's "next" button. */
    public SerializableDialogButtonClickListener buttonListener;

    /** Run when the dialog is cancelled (back key or a touch outside). */
    public SerializableDialogAction action;

    /** Whether back or a touch outside cancels the dialog. */
    public boolean cancelable = true;
}
