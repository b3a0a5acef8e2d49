package charge;

import android.app.Activity;
import android.content.Context;

import charge.state.ChargeState;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigBankAccountInfo;
import jp.belvevio.edyapp.android.view.top.TopPage;
import params.DialogParams;
import toppage.TopPageParams;
import transition.SsoInputState;

/** Where a charge from the top page goes on after the member signed in. */
public final class ChargeNavigator {
    private ChargeNavigator() {
    }

    /** The top page opens again and charges the card the charge was started for. */
    public static void startTopCharge(Activity activity, String loginId, String password,
            SsoInputState.ChargeParameter parameter, ChargeGetChargeMethodResultBean chargeMethodResult,
            boolean chargeFlag, boolean refresh) {
        TopPageParams.TopPageTransition transition = new TopPageParams.TopPageTransition();
        transition.label = parameter.targetId;
        transition.type = TopPageParams.TopPageTransition.TransactionType.CHARGE;
        TopPage.launch(activity, transition, refresh);
        activity.finish();
    }

    /** The card's bank-account charge setting opens (with the bank information the card has). */
    public static void startBankSetting(Activity activity, SsoInputState.ChargeParameter parameter, String loginId,
            String password) {
        ChargeState.BankChargeState state = new ChargeState.BankChargeState();
        state.label = parameter.targetId;
        state.name = parameter.targetKind;
        state.count = parameter.requestCode;
        state.bankChargeInfo = parameter.chargeMethodResult != null ? parameter.chargeMethodResult.getBankChargeInfo() : null;
        state.confirmed = false;
        state.bankName = "";
        ChargeConfigBankAccountInfo.start(activity, state);
        activity.finish();
    }

    /** Fills the dialog shown after the third refused ID or password. */
    public static void applyIdPasswordError(Context context, DialogParams params, String message) {
        params.message = message;
        params.positiveLabel = context.getString(R.string.ok_button);
    }
}
