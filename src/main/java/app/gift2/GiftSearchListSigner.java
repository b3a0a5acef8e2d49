/*
 * Requests a server-side signature for a gift search list and hands the outcome to a
 * caller-supplied listener. start builds the request from the card ID, a source tag and a platform
 * label, then runs it on an ApiAsyncTask whose GiftSearchCallback shows a blocking progress dialog
 * at start and, if the activity still exists when the response arrives, dismisses it and forwards
 * either the signed fields or the failed response. The server type is not part of the request; it
 * rides in the callback and is returned to the listener.
 */
package app.gift2;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import app.charge.ErrorHandler;
import app.charge.NfcUtils;
import app.dialog.ProgressDialogFragment;
import app.edy.errors.ApplicationShareInfo;
import params.ConfirmDialogParams;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.GiftSearchListCreateSignRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftSearchListCreateSignResultBean;

public final class GiftSearchListSigner {

    public enum GiftServerType {
        DEJIKYU,
        MKPF;

        /**
         * DEJIKYU maps to the dejikyu share-info registration string resource; the default branch,
         * reached only by MKPF, maps to the mkpf one.
         */
        public String getUrl(Context context) {
            switch (this) {
                case DEJIKYU: {
                    return context.getString(R.string.api_gift_dejikyu_application_shareinfo_regist);
                }
                default: {
                    return context.getString(R.string.api_gift_mkpf_application_shareinfo_regist);
                }
            }
        }
    }

    public static final class GiftSearchCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        /**
         * Weak so a pending request does not keep a finished activity reachable; each callback
         * fetches it again, and the success and failure paths skip all UI work when isActivityGone
         * reports it gone.
         */
        public final WeakReference<FragmentActivity> activityRef;
        public final GiftSearchListSigner.GiftSearchListener listener;
        public final String sourceTag;
        public final GiftSearchListSigner.GiftServerType serverType;

        public GiftSearchCallback(FragmentActivity fragment, GiftSearchListSigner.GiftSearchListener listener, String sourceTag, GiftSearchListSigner.GiftServerType serverType) {
            super();
            this.activityRef = new WeakReference<>(fragment);
            this.listener = listener;
            this.sourceTag = sourceTag;
            this.serverType = serverType;
        }

        @Override  // edy.net.request.ApiAsyncTask$ApiAsyncTaskCallbacks
        final public void onFailure(ApiResponse apiresponse, Context context, ApiRequest apirequest) {
            // The response is cast to the sign result bean and used through its gateway
            // ApiResponse type, which is what the listener's onFailure accepts.
            jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse result = (GiftSearchListCreateSignResultBean) apiresponse;
            GiftSearchListCreateSignRequestBean request = (GiftSearchListCreateSignRequestBean) apirequest;
            FragmentActivity activity = this.activityRef.get();
            if(!NfcUtils.isActivityGone(activity)) {
                jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse.ErrorInfo errorInfo = result.getErrorInfo();
                if(errorInfo != null) {
                    errorInfo.getErrorCode();
                }

                // The progress dialog shown in onStart is dismissed before the listener is told of
                // the failure.
                ProgressDialogFragment.dismissIfShowing(activity);
                this.listener.onFailure(activity, result);
            }
        }

        @Override  // edy.net.request.ApiAsyncTask$ApiAsyncTaskCallbacks
        final public void onStart(Context context, ApiRequest apirequest, ApiAsyncTask task) {
            GiftSearchListCreateSignRequestBean request = (GiftSearchListCreateSignRequestBean) apirequest;
            ConfirmDialogParams params = new ConfirmDialogParams();
            FragmentActivity activity = this.activityRef.get();
            // setBlockingProgress configures the params from the context before the dialog is
            // shown on the weakly held activity.
            ErrorHandler.setBlockingProgress(params, context);
            ProgressDialogFragment.show(activity, params);
        }

        @Override  // edy.net.request.ApiAsyncTask$ApiAsyncTaskCallbacks
        final public void onSuccess(ApiResponse apiresponse, Context context, ApiRequest apirequest) {
            GiftSearchListCreateSignResultBean result = (GiftSearchListCreateSignResultBean) apiresponse;
            GiftSearchListCreateSignRequestBean request = (GiftSearchListCreateSignRequestBean) apirequest;
            FragmentActivity activity = this.activityRef.get();
            if(!NfcUtils.isActivityGone(activity)) {
                ProgressDialogFragment.dismissIfShowing(activity);
                String edyNo = result.getEdyNo();
                String timeStamp = result.getTimeStamp();
                String sign = result.getSign();
                // edyNo, timeStamp and sign come from the response, while serverType and sourceTag
                // are the values given to start.
                this.listener.onSuccess(activity, this.serverType, edyNo, this.sourceTag, timeStamp, sign);
            }
        }
    }

    /**
     * Callers implement this to receive the outcome; neither method is called when the activity is
     * gone by the time the response arrives.
     */
    public interface GiftSearchListener {
        void onFailure(FragmentActivity fragment, jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse response);
        void onSuccess(FragmentActivity fragment, GiftServerType serverType, String edyNo, String sourceTag, String timeStamp, String sign);
    }

    public static void start(FragmentActivity fragment, GiftSearchListener listener, GiftServerType serverType, String cardId, String sourceTag) {
        ApplicationShareInfo shareInfo = ApplicationShareInfo.getInstance();
        // The label is Android only when the share info has an entry for cardId whose
        // androidPlatform flag is set; a missing entry or a false flag gives AndNFC.
        String label = shareInfo.hasEntry(cardId) && shareInfo.getEntry(cardId).androidPlatform ? "Android" : "AndNFC";
        GiftSearchCallback cb = new GiftSearchCallback(fragment, listener, sourceTag, serverType);
        GiftSearchListCreateSignRequestBean requestBean = new GiftSearchListCreateSignRequestBean(fragment, sourceTag, cardId, label);
        ApiAsyncTask task = new ApiAsyncTask(fragment, requestBean, new ApiTransformer(), new GiftSearchListCreateSignResultBean(), cb);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queueing
        // behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
