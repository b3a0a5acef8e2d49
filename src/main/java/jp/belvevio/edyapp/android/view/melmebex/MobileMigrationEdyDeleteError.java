/*
 * Shows an error screen whose retry button is wired to DeleteErrorRetryClickListener.
 * DeleteErrorCallback receives the events of an EdyClearStartFlow and turns each one into UI on
 * this screen: progress messages, dismissing progress and re-enabling the retry button, error
 * dialogs, moving on to DepositComplete, or finishing the screen. It reaches the activity through
 * a weak reference. Every handler returns early when NfcUtils.isActivityGone reports the activity
 * gone, so events that arrive after the screen is closed are dropped.
 */
package jp.belvevio.edyapp.android.view.melmebex;

import base.BaseActivity;
import aspect.ActivityAspect;
import app.charge.ErrorHandler;
import app.charge.FelicaHelper;
import app.charge.NfcUtils;
import app.dialog.ProgressDialogFragment;
import app.felica.ErrorDialogHelper;
import app.edy.flow.EdyClearStartFlow;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyClearStartResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import app.melmebex.DeleteErrorRetryClickListener;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import analytics.AnalyticsTracker;
import app.util.TransactionState;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import java.lang.ref.WeakReference;

/**
 * Edyデータ削除エラー画面
 */
public class MobileMigrationEdyDeleteError extends BaseActivity {
    public static final Invocation.InvocationTarget onCreateSignature;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Built once in the static initializer and reported before the superclass onCreate runs.
        ActivityAspect.recordJoinPoint(SignatureFactory.createInvocationWithArg(onCreateSignature, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.migration_edy_delete_error);

        Button retryBtn = findViewById(R.id.retry_btn);
        retryBtn.setOnClickListener(new DeleteErrorRetryClickListener(this));
    }

    public static final Invocation.InvocationTarget onBackPressedSignature;
    @Override
    public final void onBackPressed() {
        // Back only goes to the tracker; this method does not call super.onBackPressed.
        AnalyticsTracker.trackBackPressed(SignatureFactory.createInvocation(onBackPressedSignature, this, this));
    }

    static {
        SignatureFactory signatureFactory = new SignatureFactory(MobileMigrationEdyDeleteError.class, "MobileMigrationEdyDeleteError.java");
        Invocation.InvocationTarget signature1 = signatureFactory.createMethodExecution(signatureFactory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyDeleteError", "android.os.Bundle", "savedInstanceState", "void"));
        onCreateSignature = signature1;
        Invocation.InvocationTarget signature2 = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyDeleteError", "", "", "void"));
        onBackPressedSignature = signature2;
    }

    /**
     * 再度Edyデータ削除を行う際のコールバック
     */
    public static final class DeleteErrorCallback implements EdyClearStartFlow.FlowCallback {

        /**
         * Weak, so a flow still holding this callback does not keep a closed activity in memory.
         * Each handler re-reads the reference and checks it before use.
         */
        public final WeakReference<MobileMigrationEdyDeleteError> activityRef;

        public DeleteErrorCallback(MobileMigrationEdyDeleteError activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onStepProgress(int messageId) {
            MobileMigrationEdyDeleteError activity = activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            ProgressDialogFragment.postProgress(false, activity, messageId);
        }

        @Override
        public final void onFlowStart() {
            MobileMigrationEdyDeleteError activity = activityRef.get();
            if (NfcUtils.isActivityGone(activity)) {
                return;
            }
            // Dismissing progress and re-enabling the retry button lets the user start the
            // deletion again from this screen.
            ProgressDialogFragment.dismissIfShowing(activity);

            Button retryBtn = activity.findViewById(R.id.retry_btn);
            retryBtn.setEnabled(true);
        }

        @Override
        public final void onFssResult(TransactionState state, FssGetFssResultResultBean data) {
            MobileMigrationEdyDeleteError activity = activityRef.get();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            ErrorHandler.showFssError(activity, state, data);
        }

        @Override
        public final void onFlowError(TransactionState errorState) {
            MobileMigrationEdyDeleteError activity = activityRef.get();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            FelicaHelper.showInternalError(errorState, activity, null);
        }

        @Override
        public final void onStepAdvance(int messageId) {
            MobileMigrationEdyDeleteError activity = activityRef.get();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            ErrorDialogHelper.showErrorDialog(messageId, activity, null);
        }

        @Override
        public final void onFlowRetry() {
            MobileMigrationEdyDeleteError activity = activityRef.get();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            // DepositComplete is started on top, and this screen is not finished.
            activity.startActivity(new Intent(activity, DepositComplete.class));
        }

        @Override
        public final void onClearStartResult(EdyClearStartResultBean result) {
            MobileMigrationEdyDeleteError activity = activityRef.get();

            if (NfcUtils.isActivityGone(activity)) {
                return;
            }

            // The error is shown for every action. Only the maintenance, foreign-IP maintenance
            // and common error actions also finish this screen; any other action leaves it open
            // for another retry.
            ErrorHandler.ErrorAction action = ErrorHandler.resolveErrorAction(result);
            ErrorHandler.showError(activity, result, action);

            switch (action) {
                case MOVE_TO_MAINTENANCE_SCREEN:
                case MOVE_TO_MAINTENANCE_SCREEN_FOREIGN_IP:
                case MOVE_TO_COMMON_ERROR_SCREEN:
                    activity.finish();
                    break;
                default:
                    break;
            }
        }
    }
}
