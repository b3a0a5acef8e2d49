/*
 * Bridges a dialog button to a dismiss action. Whichever button is pressed (which is ignored), the
 * wrapped RecoveryBalanceAction's onDismiss runs with the same activity and dialog, and a null
 * action makes clicks do nothing.
 */
package app.charge2;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;
import app.dialog2.SerializableDialogButtonClickListener;
import app.dialog2.SerializableDialogDismissListener;

public final class DialogClickAdapter implements SerializableDialogButtonClickListener {

    public final SerializableDialogDismissListener action;

    public DialogClickAdapter(final RecoveryBalanceAction action) {
        this.action = action;
    }

    @Override
    public void onButtonClick(final FragmentActivity activity,
                              final DialogInterface alertDialog, final int which) {
        if (action != null) {
            action.onDismiss(activity, alertDialog);
        }
    }
}
