/*
 * Forwards a dialog action to the host activity's onDialogDismissed when that activity implements
 * ChargeMethodHost, and does nothing otherwise.
 */
package app.charge2;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import edy.net.request.ChargeMethodHost;
import app.dialog2.SerializableDialogAction;

/**
 * ダイアログ操作時にホスト画面へ通知する
 */
public final class DialogDismissHandler implements SerializableDialogAction {
    @Override
    public void onAction(FragmentActivity activity, DialogInterface dialog) {
        if (activity instanceof ChargeMethodHost) {
            ChargeMethodHost chargeMethodHost = (ChargeMethodHost) activity;
            chargeMethodHost.onDialogDismissed();
        }
    }
}
