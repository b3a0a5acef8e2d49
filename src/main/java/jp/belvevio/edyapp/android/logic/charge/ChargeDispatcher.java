package jp.belvevio.edyapp.android.logic.charge;

import android.app.Activity;

import jp.belvevio.edyapp.android.logic.charge.param.ChargeOptions;
import jp.belvevio.edyapp.android.model.servreg.RegistrationModel.RegistrationParams;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting;
import model.DetailHolder;
import payment.model.ChargeSetting;

/**
 * Opens the auto-charge setting for a card right after its charge method was settled (e.g. from the
 * credit-card registration's completion screen).
 */
public final class ChargeDispatcher {

    private ChargeDispatcher() {
    }

    /**
     * @param setting CURRENT_CHARGE_INFO: the card's charge method is the one just registered, the
     *                service credit card; any other value is opened as given
     * @param autoCharge the setting opened is the auto-charge one (false: nothing is opened)
     * @param forResult  the caller gets the result under params.requestCode (else request code 0)
     */
    public static void dispatch(Activity activity, RegistrationParams params, ChargeSetting setting,
                                boolean autoCharge, boolean forResult, ChargeOptions options) {
        if (!autoCharge) {
            return;
        }
        DetailHolder.DetailBody body = new DetailHolder.DetailBody();
        body.info = setting == ChargeSetting.CURRENT_CHARGE_INFO ? ChargeSetting.SERVICE_CREDIT_CARD_CHARGE : setting;
        body.flag = options != null && options.autoChargeSetting;
        body.count = forResult ? params.requestCode : 0;
        AutoChargeSetting.start(activity, body);
    }
}
