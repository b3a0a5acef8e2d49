package jp.belvevio.edyapp.android.view.charge.conf.card;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.charge.ErrorHandler;
import app.charge.NfcUtils;
import app.charge2.CardTokenSelector;
import app.edy.request.BankChargeRequester;
import app.dialog.ProgressDialogFragment;
import base.BaseActivity;
import charge.state.TokenListState;
import chargeconfig.ChargeConfigModel;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigSelectCard;
import payment.model.ChargeSetting;
import payment.model.CreditCardAvailability;

/**
 * The signed-in member's cards, asked for by the charge-setting screens (ChargeConfigUnset,
 * ChargeConfigRakutenIdModifySelect) for the card edyNo / idm: one usable card (a member card first) opens
 * the card confirmation with it, several open the card selection; the member's name (memberName) is shown
 * there. A refusal closes the progress and shows the server's error.
 */
public final class MemberCardListCallback implements ApiAsyncTask.Callback, CardTokenSelector.TokenSelectionCallback {
    public final WeakReference<BaseActivity> screenRef;
    public final String edyNo;
    public final String idm;
    public final String memberName;

    public MemberCardListCallback(BaseActivity screen, String edyNo, String idm, String memberName) {
        this.screenRef = new WeakReference<>(screen);
        this.edyNo = edyNo;
        this.idm = idm;
        this.memberName = memberName;
    }

    /**
     * The card's current charge information answered the screen (signed in as accountId, with the member's
     * cookie): the member's cards are then asked for; the member's name shown with them is the member ID the
     * server reports. A refusal closes the progress and shows the server's error.
     */
    static void onChargeInfo(BaseActivity screen, ChargeConfigUnset.ChargeTarget target, ApiResponse response,
            boolean success, Context context, String accountId, String cookie) {
        if (NfcUtils.isActivityGone(screen)) {
            return;
        }
        if (!success) {
            ProgressDialogFragment.dismissIfShowing(screen);
            ErrorHandler.showErrorWithDialog(screen, (ChargeGetChargeMethodResultBean) response, null, null);
            return;
        }
        ChargeGetChargeMethodResultBean result = (ChargeGetChargeMethodResultBean) response;
        String memberName = null;
        if (result.getUucCardChargeInfo() != null) {
            memberName = result.getUucCardChargeInfo().getRakutenId();
        }
        if (memberName == null && result.getBankChargeInfo() != null) {
            memberName = result.getBankChargeInfo().getRakutenId();
        }
        // "0": every card of the member
        BankChargeRequester.requestCardTokenList(context,
                new MemberCardListCallback(screen, target.id, target.getType(), memberName),
                target.id, target.getType(), accountId, cookie, "0");
    }

    @Override
    public void onStart(Context context, ApiRequest request, ApiAsyncTask<ApiRequest, ApiResponse> task) {
    }

    @Override
    public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
        BaseActivity screen = screenRef.get();
        if (NfcUtils.isActivityGone(screen)) {
            return;
        }
        new CardTokenSelector.CardTokenListener(this).onCardTokenListLoaded(screen,
                (ChargeGetCardTokenListResultBean) response, null, false, memberName);
    }

    @Override
    public void onFailure(ApiResponse response, Context context, ApiRequest request) {
        BaseActivity screen = screenRef.get();
        if (NfcUtils.isActivityGone(screen)) {
            return;
        }
        ProgressDialogFragment.dismissIfShowing(screen);
        ErrorHandler.showErrorWithDialog(screen, (ChargeGetCardTokenListResultBean) response, null, null);
    }

    @Override
    public void onMultipleCards(ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> cardTokenList,
            String productId, CreditCardAvailability availability) {
        BaseActivity screen = screenRef.get();
        if (NfcUtils.isActivityGone(screen)) {
            return;
        }
        TokenListState.TokenListDetail params = new TokenListState.TokenListDetail();
        params.label = edyNo;
        params.name = idm;
        params.count = 0;
        params.cards = cardTokenList;
        params.token = productId;
        params.setType(availability == null ? null : availability.getValue());
        ChargeConfigSelectCard.start(screen, params);
    }

    @Override
    public void onSingleCard(ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> cardTokenList,
            int index, String productId, CreditCardAvailability availability) {
        BaseActivity screen = screenRef.get();
        if (NfcUtils.isActivityGone(screen)) {
            return;
        }
        ChargeConfigModel.ChargeConfigParam params = new ChargeConfigModel.ChargeConfigParam(
                edyNo, productId, cardTokenList, ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE, availability);
        ChargeConfigInfoConfirm.launch(screen, params, index);
    }
}
