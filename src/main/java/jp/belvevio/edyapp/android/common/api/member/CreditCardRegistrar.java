/*
 * Builds a member-service modify request for the card (idm, edyNo) from the member and credit
 * settings and the auth token, wraps it in a NetworkRequest with an ApiTransformer, an empty
 * result bean and the caller's callback, and starts it. The outcome reaches the caller only
 * through that callback.
 */
package jp.belvevio.edyapp.android.common.api.member;

import android.content.Context;
import android.os.AsyncTask;

import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MemberServiceModifyRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MemberServiceRegistRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceModifyResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.task.NetworkRequest;
import registration2.RegistrationForm;

/**
 * Sends the member-service modify request that sets (or, with an empty number, removes) the
 * member's credit card and/or member information for the Edy card (idm, edyNo).
 */
public final class CreditCardRegistrar {

    private CreditCardRegistrar() {
    }

    /**
     * Returns as soon as the task is started; send nothing here if the callback must not fire.
     */
    public static void send(Context context, NetworkRequest.NetworkRequestCallback callback, String idm, String edyNo,
                            boolean memberSetting, RegistrationForm memberInfo, boolean creditSetting,
                            MemberServiceRegistRequestBean.CreditInfo creditInfo, String authToken) {
        MemberServiceModifyRequestBean request = new MemberServiceModifyRequestBean(context, idm, edyNo,
                memberSetting, memberInfo, creditSetting, creditInfo, authToken);
        NetworkRequest<MemberServiceModifyRequestBean, MemberServiceModifyResultBean> task = new NetworkRequest<>(context, request, new ApiTransformer<MemberServiceModifyRequestBean, MemberServiceModifyResultBean>(),
                new MemberServiceModifyResultBean(), callback);
        // The thread-pool executor lets this request run alongside other AsyncTasks instead of
        // waiting behind them on AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
