/*
 * Dialog action that cancels the request running for the screen that shows the dialog. The
 * activity must implement TaskHandler, and its registered ChargeMethodHost is cancelled when one
 * is present.
 */
package edy.net.request;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogAction;

/**
 * ダイアログ表示中のタスクを任意のタイミングでキャンセルするリスナー。<br>
 */
public final class DialogCancelListener implements SerializableDialogAction {
    @Override
    public void onAction(FragmentActivity fragment, DialogInterface dialog) {
        // キャンセル処理実行
        TaskHandler handler = (TaskHandler) fragment;
        ChargeMethodHost executor = handler.getHandler();
        if (executor != null) {
            executor.cancel();
        }
    }
}
