/*
 * Shows an error screen whose OK button is handled by a BlackListRetryClickListener. The nested
 * callback drives the UI around a BlackListUserRequest API call. The PaymentHistory model comes
 * from the intent's TRANSITION_PARAMETER on a fresh launch and from the saved bundle on
 * recreation, and onSaveInstanceState saves it again. The callback shows a non-cancelable progress
 * dialog when the request starts. On success it dismisses the dialog and forwards the model's
 * entry to BlackListUserErrorComplete. On failure it dismisses the dialog and shows an error
 * dialog built from the response's status and HTTP codes.
 */
package jp.belvevio.edyapp.android.view.charge;

import app.charge.ErrorDialogs;
import app.charge.ErrorHandler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import base.BaseActivity;

import aspect.ActivityAspect;

import app.dialog.ProgressDialogFragment;

import app.model2.NamedRecord;

import app.model4.PaymentHistory;

import app.edy.feedback.BlackListUserRequest;

import app.edy.api.StatusResponse;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;

import reflect.signature.SignatureFactory;
import reflect.signature.Invocation.InvocationTarget;

import params.ConfirmDialogParams;

import jp.belvevio.edyapp.R;

import java.lang.ref.WeakReference;

public class BlackListUserError extends BaseActivity {

    public PaymentHistory model;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The join point is recorded before super.onCreate, so the call is logged even if the
        // layout or model setup throws.
        ActivityAspect.recordJoinPoint(SignatureFactory.createInvocationWithArg(onCreateJoinPoint, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_black_list_user_error);


        // Fresh launch: the intent's entry is wrapped in a new PaymentHistory. Recreation: the
        // whole model saved in onSaveInstanceState is restored.
        if(savedInstanceState == null){
            PaymentHistory.PaymentEntry serializableExtra = (PaymentHistory.PaymentEntry)getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            model = new PaymentHistory();
            model.entry = serializableExtra;
        } else {
            model = (PaymentHistory) savedInstanceState.getSerializable(SAVE_INSTANCE_BLACK_LIST_USER_ERROR);
        }

        Button okButton = (Button)findViewById(R.id.ok_button);
        okButton.setOnClickListener(new BlackListRetryClickListener(this));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(SAVE_INSTANCE_BLACK_LIST_USER_ERROR, model);
    }

    public static final InvocationTarget onCreateJoinPoint;

    private static final String SAVE_INSTANCE_BLACK_LIST_USER_ERROR = "SAVE_INSTANCE_BLACK_LIST_USER_ERROR";

    static {
        SignatureFactory signatureFactory = new SignatureFactory(BlackListUserError.class, "BlackListUserError.java");
        onCreateJoinPoint = signatureFactory.createMethodExecution(signatureFactory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.BlackListUserError", "android.os.Bundle", "savedInstanceState", "void"));
    }

    // ------------------------------------------------------------------------
    // inner classes

    public static final class BlackListUserErrorCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        /**
         * A weak reference keeps a pending request from holding a destroyed activity. Each
         * callback returns early when the reference is cleared or the activity is finishing.
         */
        public final WeakReference<BlackListUserError> activityRef;

        public BlackListUserErrorCallback(BlackListUserError activity) {
            this.activityRef = new WeakReference<BlackListUserError>(activity);
        }

        @Override
        public final void onStart(Context context, ApiRequest apiRequest, ApiAsyncTask task) {
            BlackListUserRequest blackListUserRequest = (BlackListUserRequest)apiRequest;

            BlackListUserError activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;

            final ConfirmDialogParams dialogParams = new ConfirmDialogParams();
            // setBlockingProgress fills the dialog parameters from the context before cancelable
            // is forced to false.
            ErrorHandler.setBlockingProgress(dialogParams, context);
            // The progress dialog cannot be cancelled while the request runs. It is closed only by
            // onSuccess or onFailure.
            dialogParams.cancelable = false ;
            ProgressDialogFragment.show(activity, dialogParams);
        }

        @Override
        public final void onSuccess(ApiResponse response, Context context, ApiRequest apiRequest) {
            StatusResponse statusResponse = (StatusResponse)response;
            BlackListUserRequest blackListUserRequest = (BlackListUserRequest)apiRequest;

            BlackListUserError activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;

            // The progress dialog from onStart is closed before navigating, so it is not left
            // showing when the user comes back to this screen.
            ProgressDialogFragment.dismissIfShowing(activity);

            NamedRecord payload = activity.model.entry;

            // The entry this screen was launched with is forwarded unchanged as
            // TRANSITION_PARAMETER. BlackListUserErrorComplete reads it back as its PaymentEntry.
            Intent intent = new Intent(activity, BlackListUserErrorComplete.class);
            intent.putExtra("TRANSITION_PARAMETER", payload);

            // The entry's count is used as the request code, so any result handling must compare
            // against that same value.
            activity.startActivityForResult(intent, payload.count);
        }

        @Override
        public final void onFailure(ApiResponse response, Context context, ApiRequest apiRequest) {
            StatusResponse statusResponse = (StatusResponse)response;
            BlackListUserRequest blackListUserRequest = (BlackListUserRequest)apiRequest;

            BlackListUserError activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;

            ProgressDialogFragment.dismissIfShowing(activity);

            // The error dialog is chosen from both the API status code and the HTTP response code.
            ErrorDialogs.showErrorDialog(activity, statusResponse.getStatusCode(), statusResponse.getHttpResponseCode());
        }
    }
}
