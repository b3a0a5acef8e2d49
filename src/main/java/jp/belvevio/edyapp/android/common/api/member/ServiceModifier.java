package jp.belvevio.edyapp.android.common.api.member;

import android.content.Context;
import android.os.AsyncTask;

import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeSetChargeMethodRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.task.NetworkRequest;
import payment.model.ChargeSetting;

/**
 * Sets the charge method of the Edy card (idm, edyNo), e.g. the member's service credit card.
 */
public final class ServiceModifier {

    private ServiceModifier() {
    }

    /**
     * @param paymentWayId the bank account's payment way id for a bank charge method, else ""
     * @param idToken      the signed-in member's ID token, or ""
     * @param exchangeToken the member's exchange token, or ""
     * @param deletePassless non-zero also forgets the passless (no-password) charge information
     */
    public static void send(Context context, NetworkRequest.NetworkRequestCallback callback, String idm, String edyNo,
                            ChargeSetting setting, String paymentWayId, String idToken, String exchangeToken,
                            int deletePassless, String unused) {
        ChargeSetChargeMethodRequestBean request = new ChargeSetChargeMethodRequestBean(context, idm, edyNo, setting,
                deletePassless != 0);
        request.setPaymentWayId(paymentWayId);
        request.setIdToken(idToken);
        request.setExchangeToken(exchangeToken);
        NetworkRequest<ChargeSetChargeMethodRequestBean, ChargeSetChargeMethodResultBean> task = new NetworkRequest<>(context, request,
                new ApiTransformer<ChargeSetChargeMethodRequestBean, ChargeSetChargeMethodResultBean>(),
                new ChargeSetChargeMethodResultBean(), callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
