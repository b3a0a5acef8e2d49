/*
 * Handles the dismissal of a dialog over the card selection screen by checking whether the model's
 * label names a registered card. If it does, a copy of the screen's detail is passed on to charge
 * configuration. Otherwise the user is sent back to the top page and the selection screen is
 * closed.
 */
package app.charge.listeners;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

import app.charge.NfcUtils;
import app.dialog2.SerializableDialogDismissListener;
import app.model2.BaseRecord;
import toppage.TopPageParams.TopPageTransition;
import charge.state.ChargeConfirm.ChargeConfirmDetail;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigSelectCard;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfiguration;
import jp.belvevio.edyapp.android.view.top.TopPage;

public final class ChargeSelectCardListener implements SerializableDialogDismissListener, Serializable {
    public final ChargeConfigSelectCard screen;

    public ChargeSelectCardListener(ChargeConfigSelectCard screen) {
        this.screen = screen;
    }

    @Override // app.dialog2.SerializableDialogDismissListener
    public final void onDismiss(FragmentActivity activity, DialogInterface dialogInterface) {
        ChargeConfigSelectCard selectCard = this.screen;
        // The early return skips finish(), so only the top-page path closes the selection screen.
        if (NfcUtils.isCardRegistered(selectCard.model.detail.label)) {
            ChargeConfirmDetail detail = new ChargeConfirmDetail();
            BaseRecord.copyFrom(selectCard.model.detail, detail);
            ChargeConfiguration.start(selectCard, detail);
            return;
        }
        TopPage.startTopPage(selectCard, new TopPageTransition(), false);
        selectCard.finish();
    }
}
