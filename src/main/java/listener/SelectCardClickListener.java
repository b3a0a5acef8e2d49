package listener;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import charge.state.TokenListState;
import chargeconfig.ChargeConfigModel;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigInfoConfirmNew;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigSelectCard;

/**
 * The "other card" link of the older card confirmation (ChargeConfigInfoConfirmNew): opens the card
 * selection with the member's cards the confirmation was opened with, as the card confirmation's link does.
 */
public final class SelectCardClickListener implements View.OnClickListener {
    private final ChargeConfigInfoConfirmNew activity;

    public SelectCardClickListener(ChargeConfigInfoConfirmNew activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // A second tap within the interval is ignored, as on the other screens.
            if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                return;
            }
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();
            ChargeConfigModel.ChargeConfigParam param = activity.model.param;
            TokenListState.TokenListDetail detail = new TokenListState.TokenListDetail();
            detail.label = param.edyNo;
            detail.name = param.getCardNumber();
            detail.token = param.userName;
            detail.cards = param.cardInfoList;
            detail.type = param.availability;
            ChargeConfigSelectCard.start(activity, detail);
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(t);
        }
    }
}
