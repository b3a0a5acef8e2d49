/*
 * On dialog dismissal, retries the authorization refresh on the info confirmation screen behind a
 * blocking progress indicator. It checks the host type first and does nothing when the activity is
 * another screen or null, since instanceof is false for null.
 */
package app.charge.listeners;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

import app.charge.ErrorHandler;
import app.dialog2.SerializableDialogDismissListener;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirm;

public final class ConfirmRetryListener implements SerializableDialogDismissListener, Serializable {
    @Override // app.dialog2.SerializableDialogDismissListener
    public final void onDismiss(FragmentActivity activity, DialogInterface dialogInterface) {
        ChargeConfigInfoConfirm confirm;
        if (activity instanceof ChargeConfigInfoConfirm) {
            confirm = (ChargeConfigInfoConfirm) activity;
        } else {
            confirm = null;
        }
        if (confirm != null) {
            // Progress is shown before the sign-in starts, so it is already visible while it
            // runs.
            ErrorHandler.showBlockingProgress(confirm);
            confirm.viewModel.refreshUserAuthorization();
        }
    }
}
