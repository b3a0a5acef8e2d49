package hf;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.crash.ErrorReporter;
import payment.model.ChargeSetting;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethodNew;

/**
 * The member's credit card button charges from the member's card (SelectChargeMethodNew), behind the app-wide double-tap guard.
 */
public final class MemberCardClickListener implements View.OnClickListener {

    public final SelectChargeMethodNew screen;

    public MemberCardClickListener(SelectChargeMethodNew screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        try {
            if (DoubleTapAspect.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                SelectChargeMethodNew.handleChargeMethod(screen, ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE);
            } else if (System.currentTimeMillis() < DoubleTapAspect.lastClickTime) {
                // the clock went back: keep the stored time behind now
                DoubleTapAspect.lastClickTime = System.currentTimeMillis() - 500;
            }
        } catch (Throwable exception) {
            ErrorReporter.getInstance().report(exception);
        }
    }
}
