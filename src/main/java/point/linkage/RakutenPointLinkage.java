/*
 * Runs the Rakuten point linkage for a screen and handles the server's answer. startLinkage sends
 * the Rakuten link request with the IDs from a LinkageRequest. On success, RakutenLinkageCallback
 * may send a follow-up Edy online link, logs an LTV event and opens RakutenPointComplete from the
 * listener's activity. On failure it shows an error. Both activities are held only through weak
 * references, so a closed or finishing screen silently ends the flow. The callbacks cast the
 * listener to PointIssuerFragment.SwitchCallbackHolder, which is the type the LinkageRequest
 * constructor accepts.
 */
package point.linkage;

import app.charge.AppPrefs;
import app.charge.ErrorHandler;
import app.charge.NfcUtils;
import app.dialog.ProgressDialogFragment;
import app.edy.request.EdyOnlineRequests;
import app.edy.request.PointLinkRakutenRequests;
import app.ltv.LtvTracker;
import app.point.issuer.PointIssuerFragment;
import payment.LtvType;
import point.model.PointSettingsHolder;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineLinkRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.PointLinkRakutenSpRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineLinkResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointLinkRakutenSpResultBean;
import jp.belvevio.edyapp.android.view.point.RakutenPointComplete;

public final class RakutenPointLinkage {
    public static void startLinkage(LinkageRequest linkage) {
        final FragmentActivity activity = linkage.activityRef.get();
        // If the activity is gone or finishing, no request is sent and the caller is not told.
        if (activity == null || activity.isFinishing()) return;

        Context applicationContext = activity.getApplicationContext();
        RakutenLinkageCallback callbacks = new RakutenLinkageCallback(linkage);
        PointLinkRakutenRequests.linkRakutenSp(applicationContext, callbacks, linkage.serviceId, linkage.transactionId, linkage.memberId, linkage.cardId);
    }

    public static final class RakutenLinkageCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final LinkageRequest linkage;

        public RakutenLinkageCallback(LinkageRequest linkage) {
            this.linkage = linkage;
        }

        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask task) {
            PointLinkRakutenSpRequestBean requestBean = (PointLinkRakutenSpRequestBean) request;
            // nop.
        }

        @Override
        public final void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            PointLinkRakutenSpResultBean resultBean = (PointLinkRakutenSpResultBean) response;
            PointLinkRakutenSpRequestBean requestBean = (PointLinkRakutenSpRequestBean) request;

            LinkageRequest linkage = this.linkage;

            // Checked again here because the response arrives later, when the screen may already
            // be closed.
            final FragmentActivity activity = linkage.activityRef.get();
            if (activity == null || activity.isFinishing()) return;

            Context activityContext = linkage.activityRef.get();
            if (!NfcUtils.isActivityGone(activityContext)) {
                Context applicationContext = activityContext.getApplicationContext();
                AppPrefs appPrefs = AppPrefs.getInstance(applicationContext);
                boolean isWithinInitialSettings = (Boolean) AppPrefs.PrefKey.IS_WITHIN_INITIAL_SETTINGS.getManipulator().get(appPrefs);
                boolean isNewUser = !(Boolean) AppPrefs.PrefKey.IS_NEW_USER.getManipulator().get(appPrefs);
                // With isNewUser holding the negated preference, the Edy link is skipped only when
                // IS_WITHIN_INITIAL_SETTINGS is true and IS_NEW_USER is false. For example, within
                // initial settings with IS_NEW_USER true, the link is still sent.
                if (!isWithinInitialSettings || !isNewUser) {
                    // EdyLinkageCallback ignores every outcome, so this request runs without
                    // affecting the rest of this method.
                    EdyLinkageCallback callbacks = new EdyLinkageCallback();
                    EdyOnlineRequests.link(applicationContext, callbacks, linkage.serviceId, linkage.transactionId, linkage.returnUrl);
                }
            }

            // Sent after the Edy link has been requested, whether or not that link was sent.
            LtvTracker.sendLtvEvent(activity, LtvType.RSP_LINKAGE, linkage.serviceId, null, null, 0);
            String linkageMessage1 = resultBean.getLinkageMessage1();
            String linkageMessage2 = resultBean.getLinkageMessage2();
            // The cast holds because the constructor only accepts a SwitchCallbackHolder as the
            // listener.
            PointIssuerFragment.SwitchCallbackHolder holder = (PointIssuerFragment.SwitchCallbackHolder) linkage.listener;
            FragmentActivity holderActivity = holder.activityRef.get();
            // The progress dialog is dismissed and the result screen is opened only if the
            // holder's activity is still alive; otherwise the server messages are dropped.
            if (holderActivity != null && !holderActivity.isFinishing()) {
                ProgressDialogFragment.dismiss(holderActivity);
                PointSettingsHolder.PointSettingsInfo params = new PointSettingsHolder.PointSettingsInfo();
                params.code = holder.getEdyNo();
                params.label = holder.getIdm();
                // The first line shown is a fixed string resource, and the two server messages
                // follow it.
                params.first = holderActivity.getResources().getString(2131755960);
                params.second = linkageMessage1;
                params.third = linkageMessage2;
                Intent intent = new Intent(holderActivity, RakutenPointComplete.class);
                intent.putExtra("TRANSITION_PARAMETER", params);
                // Started for a result, using the request code supplied by the parameters object.
                holderActivity.startActivityForResult(intent, params.getRequestCode());
            }
        }

        @Override
        public final void onFailure(ApiResponse response, Context context, ApiRequest request) {
            PointLinkRakutenSpResultBean resultBean = (PointLinkRakutenSpResultBean) response;
            PointLinkRakutenSpRequestBean requestBean = (PointLinkRakutenSpRequestBean) request;
            // The error is shown on the holder's activity; the reference may already be cleared
            // when this runs.
            ErrorHandler.showError(((PointIssuerFragment.SwitchCallbackHolder) linkage.listener).activityRef.get(), resultBean, null, null);
        }
    }

    /**
     * Receives the Edy online link result without acting on any of its callbacks.
     */
    public static final class EdyLinkageCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask task) {
            EdyOnlineLinkRequestBean requestBean = (EdyOnlineLinkRequestBean) request;
            // nop.
        }

        @Override
        public final void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            EdyOnlineLinkResultBean resultBean = (EdyOnlineLinkResultBean) response;
            EdyOnlineLinkRequestBean requestBean = (EdyOnlineLinkRequestBean) request;
            // nop.
        }

        @Override
        public final void onFailure(ApiResponse response, Context context, ApiRequest request) {
            EdyOnlineLinkResultBean resultBean = (EdyOnlineLinkResultBean) response;
            EdyOnlineLinkRequestBean requestBean = (EdyOnlineLinkRequestBean) request;
            // nop.
        }
    }

    /**
     * Immutable carrier for everything one linkage run needs; the callbacks read it again when the
     * response comes back.
     */
    public static final class LinkageRequest {
        public final WeakReference<FragmentActivity> activityRef;

        public final String serviceId;
        public final String transactionId;
        public final String memberId;
        public final String cardId;
        public final String returnUrl;
        public final LinkageListener listener;

        public LinkageRequest(FragmentActivity activityRef,
                       String serviceId, String transactionId, String memberId, String cardId,
                       String returnUrl, PointIssuerFragment.SwitchCallbackHolder listener) {
            // Held weakly so that a pending request does not keep a closed activity in memory.
            this.activityRef = new WeakReference<>(activityRef);
            this.serviceId = serviceId;
            this.transactionId = transactionId;
            this.memberId = memberId;
            this.cardId = cardId;
            this.returnUrl = returnUrl;
            this.listener = listener;
        }
    }

    /**
     * A marker type with no methods; the callbacks reach the listener's data only by casting it.
     */
    public interface LinkageListener {
    }
}
