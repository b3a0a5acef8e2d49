package app.main.core.base.view.charge.config.listener;

import android.view.View;

import app.model2.BaseRecord;
import jp.belvevio.app.core.model.view.charge.conf.RppEdyLinkageModel;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRppEdyLinkage;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRppRakutenIdSelect;

/**
 * "Another member ID": the card's online account is linked again with the member ID and password typed on
 * the link screen (ChargeConfigRppEdyLinkage, which unlinks the current member first), in place of the member
 * choice.
 */
public class OtherClickListener implements View.OnClickListener {

    private final ChargeConfigRppRakutenIdSelect screen;

    public OtherClickListener(ChargeConfigRppRakutenIdSelect screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        RppEdyLinkageModel.TransitionParameter to = new RppEdyLinkageModel.TransitionParameter();
        BaseRecord.copyFrom(screen.chargeModel.params, to);
        to.linked = true;
        to.count = 0;
        ChargeConfigRppEdyLinkage.launch(screen, to);
        screen.finish();
    }
}
