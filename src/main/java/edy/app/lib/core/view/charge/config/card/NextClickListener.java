package edy.app.lib.core.view.charge.config.card;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import dialog.ProgressHelper;
import edy.app.lib.core.charge.card.UuCardApi;
import edy.app.lib.core.model.charge.config.card.RakutenIdSelectModel;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdRegisteredInput;

/**
 * The next button of ChargeConfigRakutenIdRegisteredInput: the member signs in with the known member ID and
 * the password typed, and the member's cards are asked for (CardInfoCallback opens the card confirmation
 * or the card selection; a refused password clears the field).
 */
public final class NextClickListener implements View.OnClickListener {
    private final ChargeConfigRakutenIdRegisteredInput input;

    public NextClickListener(ChargeConfigRakutenIdRegisteredInput input) {
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        try {
            // A second tap within the interval is ignored, as on the other screens.
            if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                return;
            }
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();
            input.chargeConfig.password = input.passwordFragment.getPassword();
            ProgressHelper.show(input);
            RakutenIdSelectModel.Parameter parameter = input.chargeConfig.parameter;
            UuCardApi.login(input, new ChargeConfigRakutenIdRegisteredInput.CardInfoCallback(this), parameter.edyNo,
                    parameter.getCardNumber(), parameter.rakutenId, input.chargeConfig.password);
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(t);
        }
    }
}
