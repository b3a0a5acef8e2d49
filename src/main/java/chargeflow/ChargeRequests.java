package chargeflow;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import app.charge.ErrorHandler;
import app.edy.request.PointLinkRakutenRequests;
import chargeresult.ChargeResult;
import dialog.ProgressHelper;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointLinkRakutenSpResultBean;
import point.linkage.ActivePointStatus;

/** The point charge's link of the card to the member's points (会員IDのポイント連携). */
public final class ChargeRequests {

    private ChargeRequests() {
    }

    /**
     * Links the card (cardId, idm) to the points of the member signed in with loginId (token: the
     * sign-in's token, sent as the member's ID and exchange token); state is the card's programme before.
     */
    public static void requestLink(FragmentActivity activity, String cardId, String idm, String loginId,
            String loginCredential, String token, ActivePointStatus state, Callback callback) {
        callback.edyNo = cardId;
        ProgressHelper.show(activity);
        PointLinkRakutenRequests.linkRakutenSp(activity, callback, cardId, idm, token, token);
    }

    /** The link's answer: its result for the card, or the service's refusal shown on the screen. */
    public abstract static class Callback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<FragmentActivity> activityRef;
        /** The card's programme before the link. */
        public final ActivePointStatus oldState;
        String edyNo;

        public Callback(FragmentActivity activity, ActivePointStatus oldState) {
            this.activityRef = new WeakReference<>(activity);
            this.oldState = oldState;
        }

        public abstract void onResult(FragmentActivity activity, ChargeResult chargeResult);

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask task) {
        }

        @Override
        public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            FragmentActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            PointLinkRakutenSpResultBean reply = (PointLinkRakutenSpResultBean) response;
            ChargeResult result = new ChargeResult();
            result.edyNo = edyNo;
            result.message = reply.getLinkageMessage1();
            onResult(activity, result);
        }

        @Override
        public void onFailure(ApiResponse response, Context context, ApiRequest request) {
            FragmentActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                ErrorHandler.showErrorWithDialog(activity,
                        (jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse) response, null, null);
            }
        }
    }
}
