/*
 * Dialog button listener that asks the info confirmation screen's view model to refresh the user's
 * authorization, whichever button was pressed. The host activity must be that screen, or the cast
 * throws.
 */
package app.charge.listeners;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogButtonClickListener;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirm;

public final class ConfirmInfoPositiveListener implements SerializableDialogButtonClickListener {
    @Override // app.dialog2.SerializableDialogButtonClickListener
    public final void onButtonClick(FragmentActivity activity, DialogInterface dialogInterface, int which) {
        ((ChargeConfigInfoConfirm) activity).viewModel.refreshUserAuthorization();
    }
}
