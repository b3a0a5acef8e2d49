package jp.belvevio.app.core.view.charge.conf.listener;

import android.view.View;

import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRppEdyLinkageRakutenIdSelect;

/** "Another member ID": the link screen opens with an empty member ID in place of the member choice. */
public class OtherIdLinkClickListener implements View.OnClickListener {

    private final ChargeConfigRppEdyLinkageRakutenIdSelect screen;

    public OtherIdLinkClickListener(ChargeConfigRppEdyLinkageRakutenIdSelect screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        ChargeConfigRppEdyLinkageRakutenIdSelect.returnToLinkage(screen, null);
    }
}
