package jp.belvevio.edyapp.android.logic.online;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;

import app.auth.AuthListener;
import app.charge.ErrorHandler;
import app.charge.NfcUtils;
import app.edy.request.EdyOnlineRequests;
import app.util.ClientFactory;
import app.util.TransactionState;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineMoveRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineMoveResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import charge.ChargeLimits;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;

/**
 * A move of value between the chip and the online account followed by the account's balance: the
 * move request, the chip session it opens (the chip's side of the move), then the online show,
 * whose result goes to {@link Listener#onShowSucceeded}. A refusal or a failed chip session
 * (nothing moved), or a failed show after the move, is shown to the member and reported as
 * {@link Listener#onRequestCanceled}.
 */
public final class EdyOnlineShowProcess {

    public interface Listener {
        void onRequestCanceled();

        void onRequestError(int systemStatus);

        void onShowSucceeded(EdyOnlineShowResultBean edyOnlineShowResultBean);
    }

    private static final SecureRandom EXECUTION_IDS = new SecureRandom();

    private EdyOnlineShowProcess() {
    }

    /**
     * @param amount      the amount the screen showed (the caller passes the one moved)
     * @param raCookie    the member's sign-in cookie, when signed in
     * @param moveAmount  the amount moved
     * @param balance     the chip's balance before the move
     */
    public static void request(FragmentActivity activity, Listener listener, String edyNo, String idm,
            RppUpDownInput.Direction direction, long amount, String userId, String authInfo, String raCookie,
            long moveAmount, long balance, ChargeLimits limit) {
        // one execution id a request: the server moves an execution once
        int executionId = 1 + EXECUTION_IDS.nextInt(Integer.MAX_VALUE - 1);
        EdyOnlineRequests.move(activity, new MoveCallback(activity, listener, userId), edyNo, idm, direction,
                moveAmount, authInfo, raCookie, balance, executionId, limit.toChargeLimit());
    }

    /** The move's answer: a chip session to run, or a refusal. */
    static final class MoveCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        private final WeakReference<FragmentActivity> activityRef;
        private final Listener listener;
        private final String userId;

        MoveCallback(FragmentActivity activity, Listener listener, String userId) {
            this.activityRef = new WeakReference<>(activity);
            this.listener = listener;
            this.userId = userId;
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask task) {
        }

        @Override
        public void onSuccess(ApiResponse result, Context context, ApiRequest request) {
            FragmentActivity activity = activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            EdyOnlineMoveResultBean bean = (EdyOnlineMoveResultBean) result;
            EdyOnlineMoveRequestBean req = (EdyOnlineMoveRequestBean) request;
            String idm = req.getHeader().getIdm();
            String edyNo = req.getHeader().getEdyNo();
            ChipSession session = new ChipSession(activity, listener, edyNo, idm, userId);
            if (!ClientFactory.createUploader(activity.getApplicationContext(), bean.getFssStartUrl(), session,
                    idm, edyNo, bean.getFssSessionId()).start()) {
                session.onStartFailed(null);
            }
        }

        @Override
        public void onFailure(ApiResponse result, Context context, ApiRequest request) {
            FragmentActivity activity = activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            listener.onRequestCanceled();
            ErrorHandler.showErrorWithDialog(activity, (jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse) result, null, null);
        }
    }

    /** The chip's side of the move; when it is written, the online account is shown. */
    static final class ChipSession implements AuthListener {
        private final WeakReference<FragmentActivity> activityRef;
        private final Listener listener;
        private final String edyNo;
        private final String idm;
        private final String userId;

        ChipSession(FragmentActivity activity, Listener listener, String edyNo, String idm, String userId) {
            this.activityRef = new WeakReference<>(activity);
            this.listener = listener;
            this.edyNo = edyNo;
            this.idm = idm;
            this.userId = userId;
        }

        @Override
        public boolean canStart() {
            return true;
        }

        @Override
        public void onCanceled() {
            failed(null, null);
        }

        @Override
        public void onActivateFailed(TransactionState state) {
            failed(state, null);
        }

        @Override
        public void onStartFailed(TransactionState state) {
            failed(state, null);
        }

        @Override
        public void onFscFinished() {
        }

        @Override
        public void onFscStarted() {
        }

        @Override
        public void onFssResult(FssGetFssResultResultBean result, boolean finished) {
            failed(null, result);
        }

        @Override
        public void onFssResultSuccess(FssGetFssResultResultBean result) {
            FragmentActivity activity = activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            EdyOnlineRequests.show(activity, new ShowCallback(activity, listener), edyNo, idm, userId);
        }

        private void failed(TransactionState state, FssGetFssResultResultBean result) {
            FragmentActivity activity = activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            listener.onRequestCanceled();
            ErrorHandler.showFssError(activity, state, result);
        }
    }

    /** The online account after the move. */
    static final class ShowCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        private final WeakReference<FragmentActivity> activityRef;
        private final Listener listener;

        ShowCallback(FragmentActivity activity, Listener listener) {
            this.activityRef = new WeakReference<>(activity);
            this.listener = listener;
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask task) {
        }

        @Override
        public void onSuccess(ApiResponse result, Context context, ApiRequest request) {
            if (!NfcUtils.isActivityGone(activityRef.get())) {
                listener.onShowSucceeded((EdyOnlineShowResultBean) result);
            }
        }

        @Override
        public void onFailure(ApiResponse result, Context context, ApiRequest request) {
            FragmentActivity activity = activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            listener.onRequestCanceled();
            ErrorHandler.showErrorWithDialog(activity, (jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse) result, null, null);
        }
    }
}
