package app.charge2;

import androidx.fragment.app.FragmentActivity;

/**
 * The steps of the transaction check before a charge (TransactionCheckCallback calls them).
 * Implementers receive the hosting activity.
 */
public interface ChargeDialogListener {
    /** The check request starts (the screen shows its progress). */
    void onCheckStarted(FragmentActivity activity);
    /** No earlier transaction is pending: the charge goes on (authentication, then the charge). */
    void onStatusFailed(FragmentActivity activity);
    /** The check ended in an error dialog: the screen lets the user try again. */
    void onErrorDialog(FragmentActivity activity);
}
