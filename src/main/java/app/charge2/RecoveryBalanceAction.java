/*
 * When onDismiss is called, whether by a dialog or by DialogClickAdapter on a button click, it
 * ends the activity with result code 10001. The recovered balance is attached as a long under
 * RESULT_BUNDLE_KEY_AFTER_RECOVERY_BALANCE, and the dialog argument is not used.
 */
package app.charge2;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import app.dialog2.SerializableDialogDismissListener;

public final class RecoveryBalanceAction implements SerializableDialogDismissListener {

    public final long recoveryBalance;

    public RecoveryBalanceAction(final long recoveryBalance) {
        this.recoveryBalance = recoveryBalance;
    }

    @Override
    public void onDismiss(final FragmentActivity activity, final DialogInterface alertDialog) {
        Intent intent = new Intent();
        intent.putExtra("RESULT_BUNDLE_KEY_AFTER_RECOVERY_BALANCE", recoveryBalance);
        activity.setResult(10001, intent);
        activity.finish();
    }
}
