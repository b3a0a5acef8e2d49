/*
 * Dialog action that asks the info confirmation screen's view model to refresh the user's
 * authorization. The cast throws ClassCastException if the host activity is any other type.
 */
package app.charge.listeners;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogAction;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirm;

public final class ConfirmInfoDismissListener implements SerializableDialogAction {
    @Override // app.dialog2.SerializableDialogAction
    public final void onAction(FragmentActivity activity, DialogInterface dialogInterface) {
        ((ChargeConfigInfoConfirm) activity).viewModel.refreshUserAuthorization();
    }
}
