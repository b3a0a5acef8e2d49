/*
 * Password step of moving the Edy setup to another Rakuten ID. The screen hosts a password input
 * fragment and keeps a serializable ChangeRakutenIdModel, built from the launching intent or
 * restored from saved state, and sends an authentication request when Next is tapped. The fragment
 * turns the Next button on and off through PasswordInputListener, and submit disables it while a
 * request is sent. Depending on params.direction, submit either calls AuthRequestService with this
 * activity as its callback, whose onSuccess opens DepositComplete, or shows a progress dialog and
 * dispatches through AuthRequestDispatcher, whose RakutenAuthCallback clears the password, shows
 * errors or opens ReceiptComplete. The listeners hold the activity weakly and return early once it
 * is gone or finishing.
 */
package jp.belvevio.edyapp.android.view.melmebex;

import advice.ClickAdvice;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import authrequest.AuthRequestInfo;
import authrequest.AuthRequestService;

import base.BaseActivity;

import charge.ChargeLimits;

import click.ClickTimer;

import app.crash.ErrorReporter;

import deposit.AuthRequestDispatcher;

import params.ConfirmDialogParams;
import dialog.DialogHelper;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.fragment.RakutenPasswordInputFragment;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;

import migration.ChangeRakutenIdModel;
import app.charge.state.ResultStore;

import rakuten.RakutenAuthService;

import analytics.AnalyticsTracker;
import tracking.TraceHelper;


import util.ClickGuard;
import util.ResultDialogHelper;

/**
 * モバイル楽天からモバイル楽天(別ID)へのお引越し 楽天ID認証
 * 
 */
public class RppMobileChangeRakutenIdAuth extends BaseActivity implements AuthRequestService.Callback {

    /**
     * Call descriptor for onCreate, built once when the class loads and handed to TraceHelper on
     * every onCreate together with the bundle argument.
     */
    public static Invocation.InvocationTarget tracePoint;

    /**
     * Screen state kept across recreation: onSaveInstanceState stores it under "SAVED_KEY_MODEL",
     * onCreate reads it back, and submit writes the entered password into it before sending.
     */
    public ChangeRakutenIdModel model;

    /** 次へボタン */
    public Button nextButton;

    //@formatter:off
    //CHECKSTYLE:OFF
    static {
        SignatureFactory factory = new SignatureFactory(RppMobileChangeRakutenIdAuth.class, "RppMobileChangeRakutenIdAuth.java");
        tracePoint = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.melmebex.RppMobileChangeRakutenIdAuth", "android.os.Bundle", "savedInstanceState", "void"), 51);
    }
    //CHECKSTYLE:ON
    //@formatter:on

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Records this onCreate call with its bundle argument before the superclass runs, so
        // recreations are traced as well.
        TraceHelper.trace(SignatureFactory.createInvocationWithArg(tracePoint, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        // Runs on every onCreate, so a recreated activity is tracked again.
        AnalyticsTracker.track(null, "[Android_app]copysetting:input:pw", null);
        setContentView(R.layout.redy_online_input_rpw);

        ChangeRakutenIdModel.Params params;
        // Looked up only after setContentView, since the button exists in the view tree only once
        // the layout is inflated.
        nextButton = (Button) findViewById(R.id.id_btn_rpw_next);
        RakutenPasswordInputFragment passwordInputFragment = (RakutenPasswordInputFragment) getSupportFragmentManager()
                .findFragmentById(R.id.roir_f_rpif);
        // A null bundle means a fresh launch, so the parameters come from the
        // "TRANSITION_PARAMETER" extra written by start; otherwise the whole model, including any
        // stored password, comes back from the saved bundle.
        if (savedInstanceState == null) {
            model = new ChangeRakutenIdModel();
            Intent intent = getIntent();
            params = (ChangeRakutenIdModel.Params) intent.getSerializableExtra("TRANSITION_PARAMETER");
            model.params = params;
        } else {
            model = (ChangeRakutenIdModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
            params = model.params;
        }
        // params must be non-null at this point; if the extra was absent, this dereference throws
        // NullPointerException.
        passwordInputFragment.setRakutenId(params.sessionKey);
        // The listener holds only a weak reference, so a tap that arrives after the activity is
        // gone does nothing.
        nextButton.setOnClickListener(new NextButtonClickListener(this));
        // Gives the fragment a way to turn the Next button on and off through setNextEnabled.
        passwordInputFragment.listener = new PasswordInputListener();
    }

    /** Opens the password check with its parameters (under their request code). */
    public static void start(android.app.Activity activity, ChangeRakutenIdModel.Params params) {
        // The intent carries params under the same key that onCreate reads, and params.requestCode
        // is the code the caller receives back in onActivityResult.
        activity.startActivityForResult(new Intent(activity, RppMobileChangeRakutenIdAuth.class).putExtra("TRANSITION_PARAMETER", params), params.requestCode);
    }

    @Override
    public final void configureProgressDialog(ConfirmDialogParams params) {
        // Only the message is set; the other fields of params stay as the caller built them.
        params.message = getString(R.string.common_progress_dialog_message_of_fss);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the model, including any entered password, so that onCreate can restore it
        // instead of reading the intent again.
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }

    @Override
    public final void onSuccess() {
        // Called by AuthRequestService after the UP path succeeds; this activity is not finished
        // here, so it stays below DepositComplete on the back stack.
        startActivity(new Intent(this, DepositComplete.class));
    }

    @Override
    public final void enableNextButton() {
        // Undoes the disable done in submit when AuthRequestService calls back, so the user can
        // tap Next again.
        nextButton.setEnabled(true);
    }

    /**
     * Handles Next taps: it throttles repeated clicks through the shared ClickTimer timestamp and
     * then runs submit.
     */
    public static final class NextButtonClickListener implements View.OnClickListener {
        public static Invocation.InvocationTarget tracePoint;

        /**
         * Weak, so a listener that is still registered does not keep a destroyed activity
         * reachable; submit checks it before use.
         */
        public final WeakReference<RppMobileChangeRakutenIdAuth> authRef;

        //@formatter:off
        //CHECKSTYLE:OFF
        static {
            SignatureFactory factory = new SignatureFactory(NextButtonClickListener.class, "RppMobileChangeRakutenIdAuth.java");
            tracePoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.melmebex.RppMobileChangeRakutenIdAuth$OnClickRppUpDownListener", "android.view.View", "v", "void"), 105);
        }
        //CHECKSTYLE:ON
        //@formatter:on

        public NextButtonClickListener(RppMobileChangeRakutenIdAuth activity) {
            authRef = new WeakReference<RppMobileChangeRakutenIdAuth>(activity);
        }

        @Override
        public final void onClick(View v) {
            // Reports the click to ClickAdvice before the throttle check, so taps that are ignored
            // are recorded as well.
            ClickAdvice.beforeClick(SignatureFactory.createInvocationWithArg(tracePoint, this, this, v));
            try {
                // ClickTimer.lastClickTime is static and shared with the other guarded listeners,
                // such as those in ServiceReceiptAuth, so a tap accepted here also counts against
                // them.
                if (ClickGuard.isAllowed(ClickTimer.lastClickTime)) {//クリック間隔チェック
                    ClickTimer.lastClickTime = System.currentTimeMillis();
                    submit(this);
                } else {
                    // Rejected tap: if the clock now reads earlier than the stored time, the
                    // stored time is pulled to 500 ms before now so it no longer lies in the
                    // future; for example, stored 10000 and now 9000 give 8500.
                    long now = System.currentTimeMillis();
                    if (now < ClickTimer.lastClickTime) {
                        ClickTimer.lastClickTime = now - 500L;
                    }
                }
            } catch (Throwable e) {
                // Any exception from the click path is reported and swallowed, so it cannot crash
                // the activity.
                ErrorReporter.getInstance().report(e);
            }
        }

        /**
         * Static, with the listener passed in explicitly, so its only link to the activity is the
         * weak reference.
         */
        public static final void submit(NextButtonClickListener self) {
            RppMobileChangeRakutenIdAuth activity = self.authRef.get();
            // Stops if the activity was collected or is finishing; in that case no button is
            // disabled and nothing is sent.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            ChangeRakutenIdModel model = activity.model;
            if (model == null) {
                return;
            }

            Button nextButton = (Button) activity.findViewById(R.id.id_btn_rpw_next);
            // Disabled before the request so a second tap cannot send twice; enableNextButton or
            // the fragment's setNextEnabled turns it on again.
            nextButton.setEnabled(false);

            RakutenPasswordInputFragment passwordInputFragment = (RakutenPasswordInputFragment) activity
                    .getSupportFragmentManager().findFragmentById(R.id.roir_f_rpif);
            String password = passwordInputFragment.getPassword();
            // Copying the password into the model means it is sent below and also kept by
            // onSaveInstanceState.
            activity.model.password = password;

            ChangeRakutenIdModel.Params params = model.params;
            // UP goes through AuthRequestService with this activity as the callback; any other
            // direction shows a progress dialog and uses AuthRequestDispatcher instead.
            if (params.direction.equals(RppUpDownInput.Direction.UP)) {
                // Both branches build the same limits from params.chargeMaximum and
                // params.maximum.
                ChargeLimits limits = new ChargeLimits();
                limits.setChargeMaximum(params.chargeMaximum);
                limits.setMaximum(params.maximum);

                // The activity is passed both as the context and as the
                // AuthRequestService.Callback whose onSuccess and enableNextButton receive the
                // outcome.
                AuthRequestService.send(activity,
                        activity,
                        params.accountId,
                        params.accountName,
                        params.balance,
                        params.timeout,
                        params.sessionKey,
                        model.password,
                        params.balance,
                        params.pointCode,
                        limits
                        );
            } else {
                // The progress dialog is shown before dispatching;
                // RakutenAuthCallback.clearPasswordField is where it gets dismissed.
                ConfirmDialogParams dialogParams = new ConfirmDialogParams();
                ResultDialogHelper.setupDialog(dialogParams, activity);
                DialogHelper.showDialog(activity, dialogParams);

                RakutenAuthCallback callback = new RakutenAuthCallback(activity);
                ChargeLimits limits = new ChargeLimits();
                limits.setChargeMaximum(params.chargeMaximum);
                limits.setMaximum(params.maximum);

                // params.direction is passed on, so the dispatcher receives the non-UP value that
                // led to this branch.
                AuthRequestDispatcher.sendRequest(activity,
                        new AuthRequestInfo.Listener(activity, callback),
                        params.accountId,
                        params.accountName,
                        params.direction,
                        params.mode,
                        params.timeout,
                        params.sessionKey,
                        model.password,
                        params.balance,
                        params.pointCode,
                        limits
                        );
            }
        }
    }

    /**
     * Receives the outcome of the dispatcher path; every method returns early when the weakly held
     * activity is gone or finishing.
     */
    public static final class RakutenAuthCallback implements RakutenAuthService.Listener {
        public final WeakReference<RppMobileChangeRakutenIdAuth> authRef;

        public RakutenAuthCallback(RppMobileChangeRakutenIdAuth activity) {
            authRef = new WeakReference<RppMobileChangeRakutenIdAuth>(activity);
        }

        @Override
        public final void clearPasswordField() {
            RppMobileChangeRakutenIdAuth activity = authRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            DialogHelper.dismissProgress(activity);
            RakutenPasswordInputFragment passwordInputFragment = (RakutenPasswordInputFragment) activity
                    .getSupportFragmentManager().findFragmentById(R.id.roir_f_rpif);
            // Blanks the stored password as well, so a later save and restore does not bring it
            // back.
            activity.model.password = "";
            // The model is already cleared above, so if clearing the view fails, only the visible
            // text stays behind.
            try {
                passwordInputFragment.passwordInput.setText("");
            } catch (RuntimeException e) {
                // 入力欄をクリアできない場合は何もしない
            }
        }

        @Override
        public final void showError(int resId) {
            RppMobileChangeRakutenIdAuth activity = authRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // resId is shown as given by the auth service; the false flag is passed straight
            // through to DialogHelper.
            DialogHelper.showError(false, activity, resId);
        }

        @Override
        public final void navigateToReceipt(EdyOnlineShowResultBean showResultBean) {
            RppMobileChangeRakutenIdAuth activity = authRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The receipt screen gets a new ResultStore.ResultEntry (what it reads), and its requestCode
            // identifies the result.
            ResultStore.ResultEntry nextParams = new ResultStore.ResultEntry();
            Intent nextIntent = new Intent(activity, ReceiptComplete.class);
            nextIntent.putExtra("TRANSITION_PARAMETER", nextParams);
            activity.startActivityForResult(nextIntent, nextParams.getRequestCode());
        }
    }

    public static final class PasswordInputListener implements RakutenPasswordInputFragment.Listener {
        @Override
        public final void setNextEnabled(FragmentActivity fragment, boolean enabled) {
            // The cast requires the fragment to be hosted by this activity; a different host
            // throws ClassCastException.
            RppMobileChangeRakutenIdAuth activity = (RppMobileChangeRakutenIdAuth) fragment;
            activity.nextButton.setEnabled(enabled);
        }
    }

}
