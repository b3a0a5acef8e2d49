/*
 * Dismiss callback that sends a BalanceMigrationComplete screen back to its top through
 * returnToTop when a dialog closes. BalanceMigrationCompleteResultHandler and
 * BalanceMigrationCompleteTakeOverHandler attach it to error dialogs whose error has a cancel
 * action.
 */
package app.melmebex;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogDismissListener;
import java.io.Serializable;

import jp.belvevio.edyapp.android.view.melmebex.BalanceMigrationComplete;
import reflect.signature.Invocation;

/**
 * Holds the screen captured at construction. onDismiss ignores the activity it is given and acts
 * on that captured screen.
 */
public final class BalanceMigrationCompleteDismissListener implements SerializableDialogDismissListener, Serializable {
    /**
     * Transient, so serialization skips this field and a restored listener holds null here; it is
     * only a fallback.
     */
    public final transient BalanceMigrationComplete screen;

    public BalanceMigrationCompleteDismissListener(BalanceMigrationComplete balanceMigrationComplete) {
        this.screen = balanceMigrationComplete;
    }

    /**
     * Uses the activity passed in when it is a BalanceMigrationComplete, and otherwise the screen
     * captured at construction.
     */
    @Override
    public final void onDismiss(FragmentActivity activity, DialogInterface dialogInterface) {
        Invocation.InvocationTarget joinPoint = BalanceMigrationComplete.ON_CREATE_STATIC_PART;
        (activity instanceof BalanceMigrationComplete ? (BalanceMigrationComplete) activity : this.screen).returnToTop();
    }
}
