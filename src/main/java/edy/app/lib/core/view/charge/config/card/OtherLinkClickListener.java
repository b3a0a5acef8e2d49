package edy.app.lib.core.view.charge.config.card;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdInput;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdSelect;

/**
 * The "use another ID" link of ChargeConfigRakutenIdSelect: the member ID and password input opens for the
 * same card, in place of this screen.
 */
public final class OtherLinkClickListener implements View.OnClickListener {
    private final ChargeConfigRakutenIdSelect select;

    public OtherLinkClickListener(ChargeConfigRakutenIdSelect select) {
        this.select = select;
    }

    @Override
    public void onClick(View v) {
        // A second tap within the interval is ignored, as on the other screens.
        if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        ChargeConfigRakutenIdInput.launch(select, select.model.parameter);
        select.finish();
    }
}
