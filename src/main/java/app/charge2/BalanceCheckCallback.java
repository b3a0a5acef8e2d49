/*
 * Handles the reply to a balance-display start request. On failure it calls BalanceScreen.onFinish
 * and then shows an error dialog for the reply. On success it starts an uploader with the reply's
 * FSS URL and session ID and the request header's IDm and Edy number, passing an FssCallback that
 * carries the same BalanceScreen onward. The activity is held weakly, so each callback first
 * fetches it and stops silently when NfcUtils.isActivityGone is true for it.
 * ErrorCallback.onResult creates it, which makes it the second network step of the balance flow.
 */
package app.charge2;

import android.content.Context;

import java.lang.ref.WeakReference;

import androidx.fragment.app.FragmentActivity;
import app.charge.ErrorHandler;
import app.charge.NfcUtils;
import app.charge.ResultState;
import app.util.ClientFactory;
import app.util.TransactionState;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.BalanceStartShowBalanceRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.BalanceStartShowBalanceResultBean;

public final class BalanceCheckCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

    /**
     * A weak reference, so that a pending request does not keep a destroyed activity reachable;
     * get() may return null in any callback.
     */
    public final WeakReference<FragmentActivity> activityRef;
    public final BalanceScreen listener;

    public BalanceCheckCallback(FragmentActivity activity, final BalanceScreen fssListener) {
        activityRef = new WeakReference<>(activity);
        this.listener = fssListener;
    }

    @Override
    public void onStart(Context applicationContext, ApiRequest data, ApiAsyncTask caller) {
        BalanceStartShowBalanceRequestBean request = (BalanceStartShowBalanceRequestBean) data;
    }

    @Override
    public void onFailure(ApiResponse data, Context applicationContext, ApiRequest request) {
        BalanceStartShowBalanceResultBean response = (BalanceStartShowBalanceResultBean) data;
        BalanceStartShowBalanceRequestBean requestBean = (BalanceStartShowBalanceRequestBean) request;
        FragmentActivity activity = activityRef.get();
        if (NfcUtils.isActivityGone(activity))
            return;

        listener.onFinish(activity);
        ErrorHandler.showErrorWithDialog(activity, response, null, null);
    }

    @Override
    public void onSuccess(ApiResponse data, Context applicationContext, ApiRequest request) {
        BalanceStartShowBalanceResultBean response = (BalanceStartShowBalanceResultBean) data;
        BalanceStartShowBalanceRequestBean requestBean = (BalanceStartShowBalanceRequestBean) request;
        FragmentActivity activity = activityRef.get();
        if (NfcUtils.isActivityGone(activity))
            return;

        // A false result from start() is reported as a TransactionState with ERROR through
        // onError, the same listener method that FssCallback.reportError uses for uploader
        // failures.
        if (!ClientFactory.createUploader(activity,
                response.getFssUrl(), new FssCallback(activity, listener),
                requestBean.getHeader().getIdm(), requestBean.getHeader().getEdyNo(),
                response.getSessionId()).start()) {
            TransactionState state = new TransactionState();
            state.state = ResultState.ERROR;
            listener.onError(activity, state);
        }
    }
}
