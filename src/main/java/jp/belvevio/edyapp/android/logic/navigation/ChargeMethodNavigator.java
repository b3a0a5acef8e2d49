package jp.belvevio.edyapp.android.logic.navigation;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.model2.BaseRecord;
import charge.state.ChargeRequest;
import charge.state.ChargeState;
import chargeconfig.ChargeConfigModel;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigUnset;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigBankAccountInfo;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigUserInfoPasswordInput;
import params.DialogParams;

/**
 * Where a chosen charge method leads from the registered member's charge-method choice: the same screens the
 * charge-method screen (SelectChargeMethod) ends on.
 */
public final class ChargeMethodNavigator {

    private ChargeMethodNavigator() {
    }

    /** The question asked when auto-charge runs on another charge method (as SelectChargeMethod asks it). */
    public static void setupChargeDialog(DialogParams params, Context context) {
        params.title = context.getString(R.string.SFM04000503);
        params.message = context.getString(R.string.SFM04000500);
        params.positiveLabel = context.getString(R.string.SFM04000490);
        params.negativeLabel = context.getString(R.string.SFM04000060);
    }

    /** The member's credit cards: the card's charge setting (sign-in, the member's cards, confirmation). */
    public static void navigateRakutenCreditCard(FragmentActivity activity, ChargeGetChargeMethodResultBean bean,
                                                 BaseRecord params) {
        Intent intent = new Intent(activity, ChargeConfigUnset.class);
        intent.putExtra("TRANSITION_PARAMETER", new ChargeConfigModel.UnsetTransitionData(params.getEdyNo()));
        activity.startActivity(intent);
    }

    /** The member-service card: the member's password, then the card's registration. */
    public static void navigateServiceCreditCard(FragmentActivity activity, ChargeGetChargeMethodResultBean bean,
                                                 BaseRecord params) {
        ChargeRequest.ChargeRequestDetail detail = new ChargeRequest.ChargeRequestDetail();
        BaseRecord.copyFrom(params, detail);
        detail.count = 0;
        Intent intent = new Intent(activity, ChargeConfigUserInfoPasswordInput.class);
        intent.putExtra("TRANSITION_PARAMETER", detail);
        activity.startActivityForResult(intent, detail.count);
    }

    /** The bank: the card's accounts from the charge-method answer. */
    public static void navigateBank(FragmentActivity activity, ChargeGetChargeMethodResultBean bean, BaseRecord params) {
        ChargeState.BankChargeState state = new ChargeState.BankChargeState();
        BaseRecord.copyFrom(params, state);
        state.bankChargeInfo = bean.getBankChargeInfo();
        state.confirmed = false;
        state.bankName = "";
        ChargeConfigBankAccountInfo.start(activity, state);
    }
}
