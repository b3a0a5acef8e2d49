/*
 * Dismiss callback for a dialog on the bank account info screen. When the dialog closes, it starts
 * the top page with a default TopPageTransition and finishes the account info activity, leaving
 * the top page in front. Its only state is the activity it was built with.
 */
package app.charge.listeners;

import android.app.Activity;
import android.content.DialogInterface;

import java.io.Serializable;

import app.dialog2.SerializableDialogDismissListener;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigBankAccountInfo;
import jp.belvevio.edyapp.android.view.top.TopPage;
import toppage.TopPageParams;
import reflect.signature.Invocation;

public final class ChargeConfigBankAccountDialogListener
        implements SerializableDialogDismissListener, Serializable {

    public final ChargeConfigBankAccountInfo accountInfo;

    public ChargeConfigBankAccountDialogListener(ChargeConfigBankAccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    @Override
    public final void onDismiss(androidx.fragment.app.FragmentActivity fragment, DialogInterface phraseDialogRegistry) {
        Invocation.InvocationTarget unusedTarget = ChargeConfigBankAccountInfo.onCreateJoinPoint;
        Activity activity = this.accountInfo;
        TopPageParams.TopPageTransition transition = new TopPageParams.TopPageTransition();
        TopPage.startTopPage(activity, transition, false);
        // Finishing after the start removes the info screen, so going back does not return to it.
        activity.finish();
    }
}
