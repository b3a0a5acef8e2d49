/*
 * Fetches a card's charge methods on a pool thread and, on success, opens the charge-method choice
 * for a result. load builds the request from the registration parameter, starts the task and hands
 * it to the listener at once, before any answer arrives. The private Callback closes the shown
 * dialog on either ending, then opens the choice or, only when asked, the error dialog. It does
 * this only while the activity is still alive and not finishing.
 */
package jp.belvevio.edyapp.android.logic.chargeinfo;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import jp.belvevio.edyapp.android.common.fragment.dialog.FragmentDialogLauncher;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetChargeMethodRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.task.NetworkRequest;
import jp.belvevio.edyapp.android.common.util.ResponseErrorHandler;
import jp.belvevio.edyapp.android.model.charge.conf.select.ChargeMethodSelection.ChargeMethodSelectionParams;
import jp.belvevio.edyapp.android.model.servreg.CreditCardRegistrationState;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod4UpdateUser;
import payment.model.ChargeSetting;

/**
 * "Register the card later" on the credit-card input screen: the card's charge methods are read from
 * the service (charge_get_charge_method) and the member chooses one on SelectChargeMethod4UpdateUser
 * (its record: the Edy number as label, the IDm as name). The caller shows the progress first; it is
 * closed here when the answer arrives.
 */
public final class ChargeInfoLoader {

    /** Told of the request once it is sent, so the screen can stop it from the progress dialog. */
    public interface ChargeInfoListener {
        /**
         * Called synchronously in load right after the task is started, so the request may already
         * be running or even done.
         */
        void onChargeInfoLoaded(NetworkRequest<?, ?> request);
    }

    private ChargeInfoLoader() {
    }

    public static void load(FragmentActivity activity, CreditCardRegistrationState.RegistrationParameter parameter,
                            ChargeSetting type, ChargeInfoListener listener, boolean showError) {
        ChargeGetChargeMethodRequestBean request = new ChargeGetChargeMethodRequestBean(activity,
                parameter.getUserId(), parameter.memberId, type, null, null);
        NetworkRequest<ChargeGetChargeMethodRequestBean, ChargeGetChargeMethodResultBean> task = new NetworkRequest<>(
                activity, request, new ApiTransformer<ChargeGetChargeMethodRequestBean, ChargeGetChargeMethodResultBean>(),
                new ChargeGetChargeMethodResultBean(), new Callback(activity, parameter, showError));
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        listener.onChargeInfoLoaded(task);
    }

    private static final class Callback implements NetworkRequest.NetworkRequestCallback {
        private final WeakReference<FragmentActivity> activityRef;
        /**
         * Kept strongly: its member ID, user ID and request code are copied into the choice's
         * parameters on success.
         */
        private final CreditCardRegistrationState.RegistrationParameter parameter;
        /**
         * False keeps failures silent: the progress still closes, but no error dialog is shown.
         */
        private final boolean showError;

        Callback(FragmentActivity activity, CreditCardRegistrationState.RegistrationParameter parameter, boolean showError) {
            this.activityRef = new WeakReference<>(activity);
            this.parameter = parameter;
            this.showError = showError;
        }

        @Override
        public void onPreExecute(Context context, NetworkRequest request) {
        }

        @Override
        public void onError(ApiResponse response, Context context, ApiRequest requestInfo) {
            FragmentActivity activity = activityRef.get();
            // When the activity is gone or finishing, the ending is dropped and the progress
            // dialog is left as it is.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            FragmentDialogLauncher.dismiss(activity);
            if (showError) {
                // The cast requires the failure response to be the gateway's ApiResponse type.
                ResponseErrorHandler.showErrorDialog(activity,
                        (jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse) response, null, null);
            }
        }

        @Override
        public void onSuccess(ApiResponse response, Context context, ApiRequest requestInfo) {
            FragmentActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            FragmentDialogLauncher.dismiss(activity);
            ChargeMethodSelectionParams params = new ChargeMethodSelectionParams();
            // The member ID becomes the label and the user ID the name of the choice's record.
            params.label = parameter.memberId;
            params.name = parameter.getUserId();
            params.chargeMethodResult = (ChargeGetChargeMethodResultBean) response;
            // Passed on so the result comes back under the registration's own request code.
            params.requestCode = parameter.requestCode;
            SelectChargeMethod4UpdateUser.launchForResult(activity, params);
        }
    }
}
