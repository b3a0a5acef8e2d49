/*
 * Dialog button handler that launches the online balance activity from the hosting
 * FragmentActivity, ignoring the dialog and which button was pressed.
 */
package app.autocharge2;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogButtonClickListener;
import jp.belvevio.edyapp.android.view.top.OsaifuOnlineBalance;
import reflect.signature.Invocation;

public final class BalanceDialogOpener implements SerializableDialogButtonClickListener {
    @Override  // SerializableDialogButtonClickListener
    public final void onButtonClick(FragmentActivity fragment, DialogInterface dialog, int which) {
        // Reads the screen's static join point, which initialises its class
        Invocation.InvocationTarget joinPoint = OsaifuOnlineBalance.ON_CREATE_PART;
        // The explicit intent carries no extras and is started with plain startActivity, so no
        // result comes back here.
        Intent intent = new Intent(fragment, OsaifuOnlineBalance.class);
        fragment.startActivity(intent);
    }
}
