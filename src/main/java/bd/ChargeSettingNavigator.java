/*
 * Opens the charge configuration for a card record; only CHARGE_SETTING is handled, and any other
 * screen does nothing.
 */
package bd;

import androidx.fragment.app.FragmentActivity;

import app.model2.BaseRecord;
import charge.state.ChargeConfirm;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfiguration;
import od.ChargeSettingScreen;

/** Opens a charge-setting screen for the card of a transition record. */
public final class ChargeSettingNavigator {

    private ChargeSettingNavigator() {
    }

    public static void open(FragmentActivity activity, BaseRecord card, ChargeSettingScreen screen) {
        if (screen == ChargeSettingScreen.CHARGE_SETTING) {
            ChargeConfirm.ChargeConfirmDetail detail = new ChargeConfirm.ChargeConfirmDetail();
            // The card's fields are copied into a fresh confirm detail, and its count is reset to
            // zero before ChargeConfiguration starts with it.
            BaseRecord.copyFrom(card, detail);
            detail.count = 0;
            ChargeConfiguration.start(activity, detail);
        }
    }
}
