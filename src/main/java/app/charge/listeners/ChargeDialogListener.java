/*
 * Dialog action that, when run for a screen, calls ProgressDialogFragment.dismissIfShowing on that
 * screen. It holds no state.
 */
package app.charge.listeners;

import android.content.DialogInterface;

import app.dialog.ProgressDialogFragment;
import app.dialog2.SerializableDialogAction;

public final class ChargeDialogListener implements SerializableDialogAction {

    @Override
    public final void onAction(androidx.fragment.app.FragmentActivity screen, DialogInterface dialog) {
        ProgressDialogFragment.dismissIfShowing(screen);
    }
}
