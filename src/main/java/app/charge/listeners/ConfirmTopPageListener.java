/*
 * On dialog dismissal, starts the top page from the info confirmation screen. A host of any other
 * type, or null, is ignored. The confirmation screen is not finished here.
 */
package app.charge.listeners;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

import app.dialog2.SerializableDialogDismissListener;
import toppage.TopPageParams.TopPageTransition;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirm;
import jp.belvevio.edyapp.android.view.top.TopPage;

public final class ConfirmTopPageListener implements SerializableDialogDismissListener, Serializable {
    @Override // app.dialog2.SerializableDialogDismissListener
    public final void onDismiss(FragmentActivity activity, DialogInterface dialogInterface) {
        ChargeConfigInfoConfirm confirm;
        if (activity instanceof ChargeConfigInfoConfirm) {
            confirm = (ChargeConfigInfoConfirm) activity;
        } else {
            confirm = null;
        }
        if (confirm != null) {
            TopPage.startTopPage(confirm, new TopPageTransition(), false);
        }
    }
}
