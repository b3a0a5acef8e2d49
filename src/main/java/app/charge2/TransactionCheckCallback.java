/*
 * Opens the balance flow by handling the reply to a transaction check. Start and failure events go
 * to the ChargeDialogListener. A reply whose status is true starts an internal-storage client with
 * an ErrorCallback, after which ErrorCallback, BalanceCheckCallback and FssCallback hand the same
 * BalanceScreen along each step. A false status goes instead to the ChargeDialogListener through
 * onStatusFailed. All three callbacks return early when NfcUtils.isActivityGone is true for the
 * weakly held activity.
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
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyTransactionCheckRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyTransactionCheckResultBean;

public final class TransactionCheckCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

    public final WeakReference<FragmentActivity> activityRef;
    public final ChargeDialogListener failureHandler;
    public final BalanceScreen listener;

    public TransactionCheckCallback(FragmentActivity activity, final ChargeDialogListener failureHandler,
                                    final BalanceScreen fssListener) {
        activityRef = new WeakReference<>(activity);
        this.failureHandler = failureHandler;
        this.listener = fssListener;
    }

    @Override
    public void onStart(Context applicationContext, ApiRequest data, ApiAsyncTask caller) {
        EdyTransactionCheckRequestBean request = (EdyTransactionCheckRequestBean) data;
        FragmentActivity activity = activityRef.get();
        if (NfcUtils.isActivityGone(activity))
            return;
        failureHandler.onCheckStarted(activity);
    }

    @Override
    public void onFailure(ApiResponse data, Context applicationContext, ApiRequest request) {
        EdyTransactionCheckResultBean response = (EdyTransactionCheckResultBean) data;
        EdyTransactionCheckRequestBean requestBean = (EdyTransactionCheckRequestBean) request;
        FragmentActivity activity = activityRef.get();
        if (NfcUtils.isActivityGone(activity))
            return;

        // エラーハンドリング
        ErrorHandler.ErrorAction action = ErrorHandler.resolveErrorAction(response);
        // The resolved action both drives how showError presents the error and decides whether the
        // dialog listener is told. Only ERROR_DIALOG leads to onErrorDialog; any other action
        // leaves failureHandler uncalled.
        ErrorHandler.showError(activity, response, action);
        if (action == ErrorHandler.ErrorAction.ERROR_DIALOG) {
            failureHandler.onErrorDialog(activity);
        }
    }

    @Override
    public void onSuccess(ApiResponse data, Context applicationContext, ApiRequest request) {
        EdyTransactionCheckResultBean response = (EdyTransactionCheckResultBean) data;
        EdyTransactionCheckRequestBean requestBean = (EdyTransactionCheckRequestBean) request;
        final FragmentActivity activity = activityRef.get();
        if (NfcUtils.isActivityGone(activity))
            return;
        if (response.isStatus()) {
            // 成功の場合
            BalanceScreen fssListener = listener == null ? new NoOpChargeListener() : listener;
            fssListener.onStart(activity);

            // When start() returns false, this method ends with the screen getting onCancel with
            // an ERROR state, the same listener method ErrorCallback uses for storage errors and
            // aborts.
            if (!ClientFactory.createStorage(activity.getApplicationContext(),
                    ClientFactory.StorageMode.INTERNAL, new ErrorCallback(activity, fssListener)).start()) {
                TransactionState state = new TransactionState();
                state.state = ResultState.ERROR;
                fssListener.onCancel(activity, state);
            }
        } else {
            // 失敗の場合
            // エラーをリスナーに通知
            ChargeDialogListener failureHandler = this.failureHandler;
            // Unlike onStart and onFailure, which call failureHandler directly, this path allows a
            // null handler.
            if (failureHandler != null) {
                failureHandler.onStatusFailed(activity);
            }
        }
    }
}
