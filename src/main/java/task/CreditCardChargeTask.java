/*
 * Callbacks of one API task: onStart puts up a blocking progress and hands the task to the
 * listener, then onSuccess or onFailure takes it down and reports the outcome to that listener.
 * Every callback first checks the activity with ActivityStateChecker and does nothing when it is
 * invalid, so no dialog opens on a screen that is gone. The member ID and password reported come
 * from the transition parameter held since construction.
 */
package task;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.charge.ErrorHandler;
import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetCardTokenListRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import listener.AutoChargeListener;
import params.DialogParams;
import transition.TransitionParameter;
import util.ActivityStateChecker;

/**
 * The member's card list asked with member ID and password (request.CreditCardChargeRequester.requestCardList),
 * reported to the screen's listener: the cards, a refused member ID or password (told in a dialog), or another
 * failure (its error shown). A progress dialog stands while the list is asked.
 */
public final class CreditCardChargeTask implements ApiAsyncTask.ApiAsyncTaskCallbacks {
    private final FragmentActivity activity;
    private final TransitionParameter parameter;
    private final AutoChargeListener listener;

    public CreditCardChargeTask(FragmentActivity activity, TransitionParameter parameter, AutoChargeListener listener) {
        this.activity = activity;
        this.parameter = parameter;
        this.listener = listener;
    }

    @Override
    public void onStart(Context context, ApiRequest request, ApiAsyncTask task) {
        // When the activity is invalid no progress is shown and the listener never gets the task.
        if (!ActivityStateChecker.isInvalid(activity)) {
            ErrorHandler.showBlockingProgress(activity);
            listener.onApiCall(task);
        }
    }

    @Override
    public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
        if (ActivityStateChecker.isInvalid(activity)) {
            return;
        }
        ProgressDialogFragment.dismissIfShowing(activity);
        // The member ID goes in twice, as second and seventh argument; the ID token is read from
        // the request, so a request of any other type fails the cast here.
        listener.onLoginSucceeded(activity, (ChargeGetCardTokenListResultBean) response, parameter.memberId,
                parameter.password, System.currentTimeMillis(), ((ChargeGetCardTokenListRequestBean) request).getIdToken(),
                parameter.memberId, false, null);
    }

    @Override
    public void onFailure(ApiResponse response, Context context, ApiRequest request) {
        if (ActivityStateChecker.isInvalid(activity)) {
            return;
        }
        ProgressDialogFragment.dismissIfShowing(activity);
        // The request type tells the failures apart: any other request counts as refused
        // credentials, while a failed card list request falls to the generic error dialog below.
        if (!(request instanceof ChargeGetCardTokenListRequestBean)) {
            // the sign-in refused the member ID or password
            DialogParams params = new DialogParams();
            params.message = activity.getString(R.string.blDialogIdPwErrorMessage);
            params.positiveLabel = activity.getString(R.string.ok_button);
            StandardAlertDialogFragment.showDialog(activity, params);
            listener.onAuthFailed(activity);
            return;
        }
        // The response is cast to the gateway ApiResponse that ErrorHandler takes; onLoginFailed
        // comes only after the dialog is asked for.
        ErrorHandler.showErrorWithDialog(activity,
                (jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse) response, null, null);
        listener.onLoginFailed(activity);
    }
}
