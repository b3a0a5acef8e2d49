/*
 * Handles the outcome of the auto-charge cancel request for the AutoChargeCancel screen. The
 * screen is held only through a weak reference, so each result callback first checks that the
 * activity still exists and is not finishing, then dismisses the progress dialog. On success it
 * enqueues the background task tagged TAG_AUTO_CHARGE and opens the cancel-complete screen. On
 * failure it shows the server's result text in an OK dialog, or the default error dialog when
 * there is no response or no text.
 */
package app.autocharge;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;

import app.charge.AppUtils;
import app.charge.ErrorHandler;
import app.charge.WorkScheduler;

import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;

import params.DialogParams;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeDeleteRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeDeleteResultBean;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeCancel;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeCancelComplete;

public final class AutoChargeCancelCallback implements ApiAsyncTaskCallbacks {

    /**
     * Weak so that a pending request does not keep a closed screen in memory; get() returns null
     * once the activity has been collected, and both result callbacks then return without touching
     * the UI.
     */
    @NonNull
    public final WeakReference<FragmentActivity> activityRef;

    public AutoChargeCancelCallback(@NonNull AutoChargeCancel activity) {
        super();
        this.activityRef = new WeakReference<FragmentActivity>(activity);
    }

    /**
     * Left empty: nothing is set up when the request starts.
     */
    @Override
    public void onStart(Context context, ApiRequest request, ApiAsyncTask handler) {
    }

    @Override
    public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
        @Nullable
        FragmentActivity activity = this.activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // ダイアログを消す
        ProgressDialogFragment.dismissIfShowing(activity);

        // Enqueued after the cancellation has succeeded and before the completion screen opens, so
        // the TAG_AUTO_CHARGE work is scheduled only on this path.
        WorkScheduler.enqueueTask("TAG_AUTO_CHARGE");

        // 解除完了画面へ
        {
            Intent i = new Intent(activity, AutoChargeCancelComplete.class);
            activity.startActivity(i);
        }
    }

    @Override
    public void onFailure(ApiResponse response, Context context, ApiRequest request) {
        // These casts run before the activity check; a null response passes the cast and is
        // handled by the fallback below.
        AutoChargeDeleteResultBean rs = (AutoChargeDeleteResultBean) response;
        AutoChargeDeleteRequestBean rr = (AutoChargeDeleteRequestBean) request;

        @Nullable
        FragmentActivity activity = this.activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // プログレスダイアログが出ているはずなので消す
        ProgressDialogFragment.dismissIfShowing(activity);

        // dialog
        DialogParams dp = new DialogParams();
        // A missing response or an empty result string falls back to the shared default error
        // dialog. Otherwise the server's result text itself becomes the message, shown with a
        // single OK button.
        if (rs == null || AppUtils.isEmpty(rs.getResult())) {
            ErrorHandler.setDefaultErrorDialog(dp, activity);
        } else {
            String message = rs.getResult();
            String okButtonText = activity.getString(R.string.common_ok);
            dp.message = message;
            dp.positiveLabel = okButtonText;
        }
        StandardAlertDialogFragment.showReplacing(activity, dp);
    }
}
