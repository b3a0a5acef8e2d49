package app.edy.request;

import android.content.Context;
import android.os.AsyncTask;

import app.charge.NfcUtils;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CoopRakutenGetMemberInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CoopRakutenGetMemberInfoRequestBeanNew;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ConfirmMypageRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CheckLoginIdAndRspIdRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CheckLoginIdAndRspIdResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ConfirmMypageResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;

/**
 * Launchers of the member information calls: whether the card is registered on My Page.
 */
public final class MemberInfoRequester {

    private MemberInfoRequester() {
    }

    /** Asks whether the card is registered on My Page; the reply is a ConfirmMypageResultBean. */
    public static void checkMyPageRegistered(Context context,
                                             ApiAsyncTaskCallbacks callback,
                                             String edyNo,
                                             String idm) {
        ApiAsyncTask<ConfirmMypageRequestBean, ConfirmMypageResultBean> task = new ApiAsyncTask<>(context,
                new ConfirmMypageRequestBean(context, idm, edyNo, NfcUtils.getNfcModeName(edyNo)),
                new ApiTransformer<ConfirmMypageRequestBean, ConfirmMypageResultBean>(),
                new ConfirmMypageResultBean(),
                callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks for the member's point information (point rank and the rank a charge setting needs) of
     * the card (edyNo, idm), sent with the member's ID token and exchange token.
     */
    public static void requestMemberInfo(Context context, String edyNo, String idm, String idToken,
                                         String exchangeToken, ApiAsyncTaskCallbacks callback) {
        ApiAsyncTask<CoopRakutenGetMemberInfoRequestBeanNew, CoopRakutenGetMemberInfoResultBean> task = new ApiAsyncTask<>(context,
                new CoopRakutenGetMemberInfoRequestBeanNew(context, idm, edyNo, idToken, exchangeToken),
                new ApiTransformer<CoopRakutenGetMemberInfoRequestBeanNew, CoopRakutenGetMemberInfoResultBean>(),
                new CoopRakutenGetMemberInfoResultBean(),
                callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The member information request under the name the card token launcher calls it by. */
    public static void request(Context context, String edyNo, String idm, String idToken,
                               String exchangeToken, ApiAsyncTaskCallbacks callback) {
        requestMemberInfo(context, edyNo, idm, idToken, exchangeToken, callback);
    }

    /** The card on the phone's chip, as read at start; null when none was read. */
    public static entry.AppEntry phoneCard() {
        for (entry.AppEntry entry : app.edy.errors.ApplicationShareInfo.getInstance().entries.values()) {
            if (entry.enabled) {
                return entry;
            }
        }
        return null;
    }

    /**
     * After a member-ID sign-in: whether the phone's card belongs to the signed-in member (accessToken,
     * the member's ID token); the reply is a CheckLoginIdAndRspIdResultBean.
     */
    public static void request(Context context, ApiAsyncTaskCallbacks callback, String accessToken) {
        entry.AppEntry card = phoneCard();
        String edyNo = card != null ? card.details.edyNo : null;
        ApiAsyncTask<CheckLoginIdAndRspIdRequestBean, CheckLoginIdAndRspIdResultBean> task = new ApiAsyncTask<>(context,
                new CheckLoginIdAndRspIdRequestBean(context, card != null ? card.details.getCardIdm() : null, edyNo,
                        NfcUtils.getNfcModeName(edyNo), accessToken),
                new ApiTransformer<CheckLoginIdAndRspIdRequestBean, CheckLoginIdAndRspIdResultBean>(),
                new CheckLoginIdAndRspIdResultBean(),
                callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
