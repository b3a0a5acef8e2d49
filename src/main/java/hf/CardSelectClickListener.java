/*
 * Opens the card choice screen from the card confirmation. The confirmation's input parameters are
 * copied into a new token list, and that list goes to ChargeConfigSelectCard.start. The double-tap
 * time is checked through ViewHelpers and stamped here, in the same field the other guarded
 * buttons use.
 */
package hf;

import android.view.View;

import java.lang.ref.WeakReference;

import ae.ChargeSettingModel;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.model2.BaseRecord;
import charge.state.TokenListState;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirmNew;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigSelectCard;

/** The card confirmation's other-card link: the member's cards to choose from (ChargeConfigSelectCard). */
public final class CardSelectClickListener implements View.OnClickListener {
    /**
     * Held weakly, so this listener does not keep a closed screen alive.
     */
    private final WeakReference<ChargeConfigInfoConfirmNew> screenRef;

    public CardSelectClickListener(ChargeConfigInfoConfirmNew screen) {
        screenRef = new WeakReference<>(screen);
    }

    @Override
    public void onClick(View v) {
        ChargeConfigInfoConfirmNew screen = screenRef.get();
        // A collected screen, a finishing screen, or a tap too soon after the last one does
        // nothing and leaves the stored time unchanged.
        if (screen == null || screen.isFinishing() || !ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        ChargeSettingModel.ChargeSettingParams params = screen.model.input1Params;
        TokenListState.TokenListDetail list = new TokenListState.TokenListDetail();
        // The record copy comes first. The two fields set next win over anything the copy put in
        // them.
        BaseRecord.copyFrom(params, list);
        list.cards = params.infoList;
        list.token = params.userName;
        ChargeConfigSelectCard.start(screen, list);
    }
}
