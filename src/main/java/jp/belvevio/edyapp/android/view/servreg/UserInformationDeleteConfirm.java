/*
 * Shows a confirmation screen for deleting a member's service registration, and first decides
 * whether deletion may be offered at all. onCreate restores or builds a DeleteConfirmModel. It
 * treats the user as a member outright when the screen was opened from
 * UserInformationPasswordInput; otherwise it asks the server through ConditionCallback, which
 * stores the answer in model.isMember and calls initViews. initViews either arms the delete button
 * with InformationDeleteConfirm or shows an explanatory dialog. A tap that passes the shared
 * double-tap gate runs doDelete, and its DeleteCallback opens UserInformationDeleteComplete on
 * success. Every callback holds the activity weakly.
 */
package jp.belvevio.edyapp.android.view.servreg;

import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import app.analytics.params.Analytics;
import aspect.ActivityAspect;
import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.AppUtils;
import app.charge.ErrorHandler;
import app.charge.ViewHelpers;
import app.edy.request.MemberServiceRequests;
import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import app.dialog2.SerializableDialogDismissListener;
import app.crash.ErrorReporter;

import model.DeleteCompleteModel;
import model.DeleteConfirmModel;

import params.ConfirmDialogParams;
import params.DialogParams;

import app.common.DialogListeners.CloseDialogListener;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ChargeMethodHost;
import edy.net.request.DialogCancelListener;
import edy.net.request.TaskHandler;

import base.BaseActivity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MemberServiceConditionRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MemberServiceDeleteRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceConditionResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceDeleteResultBean;

/**
 * Implements TaskHandler so the running condition request can be stored in task and returned
 * through getHandler.
 */
public class UserInformationDeleteConfirm extends BaseActivity implements TaskHandler {
    /**
     * Descriptor of onCreate, built once in the static block below and passed to
     * ActivityAspect.recordJoinPoint on every onCreate call.
     */
    public static final Invocation.InvocationTarget ON_CREATE_JOIN_POINT;
    /**
     * Saved under SAVED_KEY_MODEL in onSaveInstanceState and read back in onCreate; its isMember
     * flag picks which of initViews' two paths runs.
     */
    public DeleteConfirmModel model;
    /**
     * Written by ConditionCallback.onStart and by setHandler; only ApiAsyncTask instances are ever
     * stored here.
     */
    public ApiAsyncTask<?, ?> task;

    /**
     * Handles the membership-condition request started at the end of onCreate; its result decides
     * whether the delete button is enabled.
     */
    public static final class ConditionCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks<MemberServiceConditionRequestBean, MemberServiceConditionResultBean> {
        /**
         * Weak so that a pending request does not keep a closed screen alive; onStart and
         * onSuccess check the referent before touching it.
         */
        public final WeakReference<UserInformationDeleteConfirm> confirmRef;

        public ConditionCallback(UserInformationDeleteConfirm confirm) {
            this.confirmRef = new WeakReference<>(confirm);
        }

        @Override
        public final void onStart(Context context, MemberServiceConditionRequestBean request, ApiAsyncTask task) {
            UserInformationDeleteConfirm confirm = this.confirmRef.get();
            if (confirm != null && !confirm.isFinishing()) {
                // Recording the task makes it reachable through getHandler while the progress
                // dialog is showing.
                confirm.task = task;
                ConfirmDialogParams params = new ConfirmDialogParams();
                ErrorHandler.setBlockingProgress(params, context);
                // This dialog carries a cancel listener, unlike the delete request's dialog, which
                // is marked non-cancelable.
                params.cancelListener = new DialogCancelListener();
                ProgressDialogFragment.show(confirm, params);
            }
        }

        @Override
        public final void onSuccess(MemberServiceConditionResultBean responseGlobal, Context context, MemberServiceConditionRequestBean request) {
            MemberServiceConditionResultBean response = responseGlobal;
            MemberServiceConditionRequestBean memberServiceConditionRequestBean = request;
            UserInformationDeleteConfirm confirm = this.confirmRef.get();
            if (confirm != null && !confirm.isFinishing()) {
                // Replaces the false value onCreate set; initViews then also closes the progress
                // dialog shown in onStart.
                confirm.model.isMember = response.isMember();
                confirm.initViews();
            }
        }

        @Override
        public final void onFailure(MemberServiceConditionResultBean response, Context context, MemberServiceConditionRequestBean request) {
            DialogParams params = new DialogParams();
            // Closing the error dialog finishes this screen, because membership could not be
            // decided.
            params.dismissListener = new FinishOnDismiss();
            ErrorHandler.showErrorWithDialog(this.confirmRef.get(), response, params, null);
        }
    }

    /**
     * Handles the delete request sent by doDelete: success opens the completion screen, failure
     * shows an error dialog and leaves this screen open.
     */
    public static final class DeleteCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks<MemberServiceDeleteRequestBean, MemberServiceDeleteResultBean> {
        public final WeakReference<UserInformationDeleteConfirm> confirmRef;

        public DeleteCallback(UserInformationDeleteConfirm confirm) {
            this.confirmRef = new WeakReference<>(confirm);
        }

        @Override
        public final void onStart(Context context, MemberServiceDeleteRequestBean request, ApiAsyncTask task) {
            UserInformationDeleteConfirm confirm = this.confirmRef.get();
            if (confirm != null && !confirm.isFinishing()) {
                ConfirmDialogParams params = new ConfirmDialogParams();
                ErrorHandler.setBlockingProgress(params, context);
                // Marked non-cancelable and given no cancel listener, unlike the condition
                // request's dialog.
                params.cancelable = false;
                ProgressDialogFragment.show(confirm, params);
            }
        }

        @Override
        public final void onSuccess(MemberServiceDeleteResultBean responseGlobal, Context context, MemberServiceDeleteRequestBean request) {
            MemberServiceDeleteResultBean memberServiceDeleteResultBean = responseGlobal;
            MemberServiceDeleteRequestBean memberServiceDeleteRequestBean = request;
            UserInformationDeleteConfirm confirm = this.confirmRef.get();
            if (confirm != null && !confirm.isFinishing()) {
                // The completion screen receives the same name, label, sequence and flags the
                // delete was made for, copied field by field into its own data type.
                DeleteCompleteModel.DeleteCompleteData data = new DeleteCompleteModel.DeleteCompleteData();
                data.name = confirm.model.data.name;
                data.label = confirm.model.data.label;
                data.sequence = confirm.model.data.sequence;
                data.flags = confirm.model.data.flags;
                Invocation.InvocationTarget joinPoint = UserInformationDeleteComplete.onCreateStaticPart;
                Intent intent = new Intent(confirm, UserInformationDeleteComplete.class);
                intent.putExtra("TRANSITION_PARAMETER", data);
                // data.count is not assigned above, so the request code is whatever
                // DeleteCompleteData starts with.
                confirm.startActivityForResult(intent, data.count);
            }
        }

        @Override
        public final void onFailure(MemberServiceDeleteResultBean response, Context context, MemberServiceDeleteRequestBean request) {
            // No dismiss listener is passed, so unlike a condition failure this screen stays open
            // and the button can be tapped again later.
            ErrorHandler.showErrorWithDialog(this.confirmRef.get(), response, null, null);
        }
    }

    /**
     * Click listener for the delete button. It filters rapid repeat taps through
     * DoubleTapAspect.lastClickTime, a static value shared by every listener that reads it, before
     * starting the delete.
     */
    public static final class InformationDeleteConfirm implements View.OnClickListener {
        public static final Invocation.InvocationTarget ON_CLICK_JOIN_POINT;
        public final WeakReference<UserInformationDeleteConfirm> activityRef;

        static {
            // Builds the onClick descriptor that is passed to SdkInitializer.initialize on each
            // tap.
            SignatureFactory factory = new SignatureFactory(InformationDeleteConfirm.class, "UserInformationDeleteConfirm.java");
            ON_CLICK_JOIN_POINT = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.servreg.UserInformationDeleteConfirm$InformationDeleteConfirm", "android.view.View", "v", "void"));
        }

        public InformationDeleteConfirm(UserInformationDeleteConfirm confirm) {
            this.activityRef = new WeakReference<>(confirm);
        }

        @Override
        public final void onClick(View v) {
            Invocation i = SignatureFactory.createInvocationWithArg(ON_CLICK_JOIN_POINT, this, this, v);
            // Runs before the gate, so it is called for every tap, whether accepted or not.
            SdkInitializer.initialize(i);
            try {
                // Only acts when enough time has passed since the last accepted tap
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    // Stamping the time before starting the delete makes a second tap inside the
                    // window fail the check above.
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                    doDelete(this);
                    return;
                }
                long current = System.currentTimeMillis();
                // The clock went backwards, so the stored time is moved back as well
                if (current < DoubleTapAspect.lastClickTime) {
                    // Example: a stored 10000 ms with the clock now at 9000 ms gives 8500, so
                    // later checks measure from a point already in the past.
                    DoubleTapAspect.lastClickTime = current - 500;
                }
            } catch (Throwable e) {
                // Any error raised during the tap is reported and swallowed here, so the click
                // never throws back to the view.
                ErrorReporter.getInstance().report(e);
            }
        }

        /**
         * Static and handed the listener, so it reaches the screen only through the weak
         * reference; it does nothing once the screen is gone or finishing.
         */
        public static final void doDelete(InformationDeleteConfirm listener) {
            UserInformationDeleteConfirm confirm = listener.activityRef.get();
            if (confirm != null && !confirm.isFinishing()) {
                DeleteConfirmModel.DeleteConfirmData data = confirm.model.data;
                DeleteCallback callback = new DeleteCallback(confirm);
                Context applicationContext = confirm.getApplicationContext();
                String memberNo = data.name;
                String accountId = data.label;
                // The bean takes accountId before memberNo, so label and name are passed in that
                // order, the reverse of their order in the data.
                MemberServiceDeleteRequestBean requestBean = new MemberServiceDeleteRequestBean(applicationContext, accountId, memberNo);
                MemberServiceDeleteResultBean responseBean = new MemberServiceDeleteResultBean();
                ApiTransformer apiTransformer = new ApiTransformer<>();
                // Runs on the shared thread-pool executor rather than AsyncTask's serial default,
                // so it does not queue behind other tasks.
                new ApiAsyncTask<>(applicationContext, requestBean, apiTransformer, responseBean, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    /**
     * Serializable dismiss listener that finishes whatever activity the dialog reports;
     * ConditionCallback.onFailure attaches it.
     */
    public static final class FinishOnDismiss implements SerializableDialogDismissListener {
        @Override
        public final void onDismiss(FragmentActivity activity, DialogInterface dialog) {
            activity.finish();
        }
    }

    @Override
    public final void setHandler(ChargeMethodHost handler) {
        // Handlers of any other type are ignored, and the previous task is kept.
        if (handler instanceof ApiAsyncTask) {
            this.task = (ApiAsyncTask) handler;
        }
    }

    @Override
    public final ChargeMethodHost getHandler() {
        return this.task;
    }

    /**
     * Called directly from onCreate on the member path, or from ConditionCallback.onSuccess once
     * the server has answered.
     */
    public final void initViews() {
        if (this.model.isMember) {
            Button deleteButton = (Button) findViewById(R.id.user_information_delete_confirm_button);
            deleteButton.setOnClickListener(new InformationDeleteConfirm(this));
            // Only the member path gives the button a listener and enables it; otherwise the
            // button is left as the layout defines it.
            deleteButton.setEnabled(true);
        } else {
            DialogParams params = new DialogParams();
            params.title = getString(R.string.charge_message_common_message);
            params.message = getString(R.string.error_message_for_deletion);
            // Non-members get a message dialog instead of an enabled button.
            params.positiveListener = new CloseDialogListener();
            StandardAlertDialogFragment.showDialog(this, params);
        }
        // Runs on both paths to close the progress dialog that ConditionCallback.onStart may have
        // shown.
        ProgressDialogFragment.dismissIfShowing(this);
    }

    static {
        SignatureFactory factory = new SignatureFactory(UserInformationDeleteConfirm.class, "UserInformationDeleteConfirm.java");
        ON_CREATE_JOIN_POINT = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.servreg.UserInformationDeleteConfirm", "android.os.Bundle", "savedInstanceState", "void"));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityAspect.recordJoinPoint(SignatureFactory.createInvocationWithArg(ON_CREATE_JOIN_POINT, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        // Sent on every creation, including recreation after a configuration change.
        Analytics.sendEvent(null, "[Android_app]userinfo:confirm:delete", null);
        setContentView(R.layout.user_information_delete_confirm);
        DeleteConfirmModel.DeleteConfirmData data = null;
        // A fresh start reads the caller's data from the intent; a recreation restores the whole
        // model written by onSaveInstanceState.
        if (savedInstanceState == null) {
            this.model = new DeleteConfirmModel();
            // The extra must be present, because data.sourceScreen is read below with no null
            // check on data.
            data = (DeleteConfirmModel.DeleteConfirmData) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            this.model.data = data;
        } else {
            this.model = (DeleteConfirmModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
            data = this.model.data;
        }
        // start() stamps sourceScreen with the caller's simple class name, so a call from
        // UserInformationPasswordInput gives "UserInformationPasswordInput" and marks a member.
        // This also runs after a restore, so a saved isMember is recomputed rather than reused.
        if (AppUtils.equalsNullSafe(data.sourceScreen, "UserInformationPasswordInput")) {
            this.model.isMember = true;
        } else {
            this.model.isMember = false;
        }
        if (this.model.isMember) {
            initViews();
            return;
        }
        ConditionCallback callback = new ConditionCallback(this);
        // Non-members ask the server; the reply arrives in ConditionCallback, which sets isMember
        // and calls initViews.
        MemberServiceRequests.memberServiceCondition(getApplicationContext(), callback, this.model.data.label, this.model.data.name, this.model.data.sequence, this.model.data.flags);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("SAVED_KEY_MODEL", this.model);
    }

    /**
     * Changes the caller's data object by setting sourceScreen, which onCreate compares to decide
     * membership; data.count becomes the request code.
     */
    public static void start(Activity activity, DeleteConfirmModel.DeleteConfirmData data) {
        Intent intent = new Intent(activity, UserInformationDeleteConfirm.class);
        data.sourceScreen = activity.getClass().getSimpleName();
        intent.putExtra("TRANSITION_PARAMETER", data);
        activity.startActivityForResult(intent, data.count);
    }
}
