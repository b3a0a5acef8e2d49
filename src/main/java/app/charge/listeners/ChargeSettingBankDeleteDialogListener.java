/*
 * Dismiss callback for the error dialog that ChargeSettingBankDeleteCallback shows on cancel
 * errors. When the dialog closes, it starts the top page with a default TopPageTransition and
 * finishes the bank-delete screen. Its only state is that screen reference.
 */
package app.charge.listeners;

import android.app.Activity;
import android.content.DialogInterface;

import java.io.Serializable;

import app.dialog2.SerializableDialogDismissListener;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeSettingBankDelete;
import jp.belvevio.edyapp.android.view.top.TopPage;
import toppage.TopPageParams;
import reflect.signature.Invocation;

public final class ChargeSettingBankDeleteDialogListener
        implements SerializableDialogDismissListener, Serializable {

    public final ChargeSettingBankDelete screen;

    public ChargeSettingBankDeleteDialogListener(ChargeSettingBankDelete screen) {
        this.screen = screen;
    }

    @Override
    public final void onDismiss(androidx.fragment.app.FragmentActivity fragment, DialogInterface dialog) {
        Invocation.InvocationTarget unusedTarget = ChargeSettingBankDelete.onCreateSignature;
        Activity activity = this.screen;
        TopPageParams.TopPageTransition transition = new TopPageParams.TopPageTransition();
        TopPage.startTopPage(activity, transition, false);
        // Finishing after the start keeps the bank-delete screen off the back stack.
        activity.finish();
    }
}
