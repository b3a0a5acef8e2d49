package jp.belvevio.edyapp.android.view.charge.config.listener;

import android.util.Pair;
import android.view.View;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import app.model2.EdyCardRef;
import dialog.ProgressHelper;
import edy.app.lib.core.charge.card.UuCardApi;
import jp.belvevio.edyapp.android.common.fragment.RakutenIdPasswordInputFragment;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdInput;

/**
 * The next button of ChargeConfigRakutenIdInput: the member ID and password form is checked (showing its
 * messages), the member signs in with them and the member's cards are asked for (UuCardInfoCallback opens
 * the card confirmation or the card selection; a refused password clears the field).
 */
public final class NextButtonClickListener implements View.OnClickListener {
    private final ChargeConfigRakutenIdInput activity;

    public NextButtonClickListener(ChargeConfigRakutenIdInput activity) {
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
            RakutenIdPasswordInputFragment form = activity.passwordFragment;
            if (!form.validate(true)) {
                return;
            }
            Pair<String, String> credentials = form.getCredentials();
            ProgressHelper.show(activity);
            EdyCardRef card = activity.chargeConfigState.commonParam;
            UuCardApi.login(activity, new ChargeConfigRakutenIdInput.UuCardInfoCallback(this), card.edyNo,
                    card.getCardNumber(), credentials.first, credentials.second);
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(t);
        }
    }
}
