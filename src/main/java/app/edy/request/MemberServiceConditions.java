package app.edy.request;

import android.content.Context;

import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeSetRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeSetResultBean;
import payment.model.ChargeSetting;

/**
 * Registers a card's auto-charge conditions (threshold, amount, daily limit) once the member has
 * been authenticated, through {@link AutoChargeRequester}. Each returns at once; the result comes
 * through the callbacks.
 */
public final class MemberServiceConditions {

    private MemberServiceConditions() {
    }

    /**
     * The card routes (member card, service card): the charge method with whichever tokens the
     * authentication gave (empty strings for those it did not).
     */
    public static void memberCardCondition(Context context,
                                           ApiAsyncTaskCallbacks<AutoChargeSetRequestBean, AutoChargeSetResultBean> callback,
                                           String edyNo,
                                           String idm,
                                           ChargeSetting chargeSetting,
                                           int threshold,
                                           int chargeAmount,
                                           int dailyLimit,
                                           String authToken,
                                           String idToken,
                                           String exchangeToken,
                                           String raCookie) {
        AutoChargeRequester.setAutoCharge(context, callback, edyNo, idm, chargeSetting, threshold, chargeAmount,
                dailyLimit, authToken, idToken, exchangeToken, raCookie);
    }

    /**
     * The Edy-online (bank) route: authorised by the auth token of the Edy-online authentication,
     * which was made for the card with authIdm; that IDm is the one sent.
     */
    public static void edyCondition(Context context,
                                    ApiAsyncTaskCallbacks<AutoChargeSetRequestBean, AutoChargeSetResultBean> callback,
                                    String edyNo,
                                    String idm,
                                    int threshold,
                                    int chargeAmount,
                                    int dailyLimit,
                                    String authToken,
                                    String authIdm) {
        String cardIdm = authIdm != null && !authIdm.isEmpty() ? authIdm : idm;
        AutoChargeRequester.setAutoCharge(context, callback, edyNo, cardIdm, ChargeSetting.BANK_CHARGE, threshold,
                chargeAmount, dailyLimit, authToken, "", "", "");
    }
}
