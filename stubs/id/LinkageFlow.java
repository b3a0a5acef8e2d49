/*
 * Stand-in for part of the member ID single sign-on client library (not served by any registry):
 * prepares its linkage session before an account is linked or migrated, and turns the answer of an
 * online-account link into the linkage listener's result.
 */
package id;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import app.edy.request.EdyOnlineRequests;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineLinkRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineLinkResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

/** The sign-on library's linkage session. */
public final class LinkageFlow {
    /** The activity the last linkage was prepared for. */
    private static java.lang.ref.WeakReference<Activity> preparedFor;

    private LinkageFlow() {
    }

    /** Prepares a linkage session for the activity (a new session replaces an earlier one). */
    public static void prepare(Activity activity) {
        preparedFor = new java.lang.ref.WeakReference<Activity>(activity);
    }

    /** Told what came of a link: the linked online account with the link's auth token, or the refusal. */
    public interface Listener {
        void onAuthSuccess(FragmentActivity activity, EdyOnlineShowResultBean bean, String token);

        void onAuthFailure(FragmentActivity activity, ApiResponse bean);
    }

    /**
     * The answer of an online-account link: once linked, the card's online account is asked for
     * (its balance and limits) and handed to the listener with the link's auth token; a refusal of
     * either request goes to the listener as it came. Nothing is told to an activity gone or finishing.
     */
    public static final class ActionCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks<ApiRequest, edy.net.request.ApiResponse> {
        private final WeakReference<FragmentActivity> activityRef;
        private final Listener listener;

        public ActionCallback(FragmentActivity activity, Listener listener) {
            this.activityRef = new WeakReference<>(activity);
            this.listener = listener;
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask task) {
        }

        @Override
        public void onSuccess(edy.net.request.ApiResponse result, Context context, ApiRequest request) {
            FragmentActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            final String token = ((EdyOnlineLinkResultBean) result).getAuthToken();
            EdyOnlineLinkRequestBean link = (EdyOnlineLinkRequestBean) request;
            EdyOnlineRequests.show(activity,
                    new ApiAsyncTask.ApiAsyncTaskCallbacks<
                            jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineShowRequestBean,
                            EdyOnlineShowResultBean>() {
                        @Override
                        public void onStart(Context context,
                                            jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineShowRequestBean request,
                                            ApiAsyncTask task) {
                        }

                        @Override
                        public void onSuccess(EdyOnlineShowResultBean show, Context context,
                                               jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineShowRequestBean request) {
                            FragmentActivity current = activityRef.get();
                            if (current != null && !current.isFinishing()) {
                                listener.onAuthSuccess(current, show, token);
                            }
                        }

                        @Override
                        public void onFailure(EdyOnlineShowResultBean show, Context context,
                                              jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineShowRequestBean request) {
                            FragmentActivity current = activityRef.get();
                            if (current != null && !current.isFinishing()) {
                                listener.onAuthFailure(current, show);
                            }
                        }
                    },
                    link.getHeader().getEdyNo(), link.getHeader().getIdm(), link.getRaCookie());
        }

        @Override
        public void onFailure(edy.net.request.ApiResponse result, Context context, ApiRequest request) {
            FragmentActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                listener.onAuthFailure(activity, (ApiResponse) result);
            }
        }
    }
}
