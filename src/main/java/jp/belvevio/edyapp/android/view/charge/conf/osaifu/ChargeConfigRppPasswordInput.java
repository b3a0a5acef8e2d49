/*
 * Collects the member's password on a charge-setting screen and starts a chain of server calls
 * from it. Pressing next authenticates through PasswordChargeApi, with the result going to
 * EdyOnlineAuthCallback. When the FROM extra matches "SELECT", that callback sets bank charge as
 * the charge method; otherwise it fetches the charge method and opens the bank account screen.
 * ChargeSetMethodCallback may go on to AutoChargeSetCallback, and both can end in
 * proceedToComplete. The callbacks reach the activity only through weak references and work on its
 * model (transition parameter, password, auth token) and its apiCall, which the progress dialog's
 * cancel action stops.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.fragment.RakutenPasswordInputFragment;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeSetRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetChargeMethodRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeSetChargeMethodRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineAuthRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeSetResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineAuthResultBean;

import charge.state.ChargeState;
import charge.state.ChargeResult;
import ae.ChargeConfigModel;
import ae.ChargeConfigModel.TransitionParameter;
import tracking.TraceHelper;
import base.BaseActivity;
import payment.model.ChargeSetting;
import app.edy.request.AutoChargeRequester;
import app.edy.request.BankChargeRequester;
import fc.PasswordChargeApi;
import advice.ClickAdvice;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import jp.belvevio.edyapp.android.common.fragment.launcher.DialogLauncher;
import payment.model.ChargeSetting;
import payment.model.BankType;
import app.charge2.BankChargeHelper;
import dialog.DialogHelper;
import dialog.ProgressDialogHelper;
import app.dialog2.SerializableDialogAction;
import app.dialog2.SerializableDialogDismissListener;
import app.crash.ErrorReporter;
import app.model2.BaseRecord;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import click.ClickTimer;
import params.DialogParams;
import params.ConfirmDialogParams;
import xb.ChargeTokenHelper;
import app.charge.ErrorHandler;
import util.ClickGuard;
import util.HtmlTextHelper;
import app.charge.AppUtils;

/**
 * Its layout holds the password fragment at roir_f_rpif and the next button. It is started with a
 * TRANSITION_PARAMETER extra, and the FROM extra picks the flow.
 */
public class ChargeConfigRppPasswordInput extends BaseActivity {
    /**
     * Static trace description of onCreate, built once at class load. Each call combines it with
     * that call's arguments into a join point for TraceHelper.
     */
    public static Invocation.InvocationTarget onCreateJoinPoint;

    /**
     * Screen state: the transition parameter from the intent, then the typed password and the auth
     * token from a successful authentication. It is written to the saved-state bundle under
     * SAVED_KEY_MODEL and restored from it.
     */
    public ChargeConfigModel model;

    /**
     * Enabled and disabled by PasswordEnabledListener as the fragment reports its input state.
     */
    public Button nextButton;
    /**
     * The request that ApiCancelListener cancels. The auth onStart sets it outside the SELECT
     * flow, and ChargeMethodCallback.onStart replaces it, so a cancel from the still-open progress
     * dialog reaches whichever request is current.
     */
    public ApiAsyncTask<?, ?> apiCall;

    static {
        // The arguments describe onCreate's signature for the trace helper; the result is reused
        // by every call.
        SignatureFactory factory = new SignatureFactory(ChargeConfigRppPasswordInput.class,
                "ChargeConfigRppPasswordInput.java");
        onCreateJoinPoint = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRppPasswordInput", "android.os.Bundle",
                "savedInstanceState", "void"), 82);
    }

    /** {@inheritDoc} */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Tracing runs before super.onCreate, so it sees both fresh creations and restores.
        TraceHelper.beforeExecution(SignatureFactory.makeJoinPoint(onCreateJoinPoint, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_setting_input_rpw);

        nextButton = (Button) findViewById(R.id.id_btn_rid_next);

        RakutenPasswordInputFragment fragment = (RakutenPasswordInputFragment) getSupportFragmentManager()
                .findFragmentById(R.id.roir_f_rpif);

        TransitionParameter parameter;
        // A null bundle means a fresh start, so the parameter comes from the intent. After
        // recreation the saved model already holds it, and a new model would lose the typed
        // password and token.
        if (savedInstanceState == null) {
            model = new ChargeConfigModel();
            TransitionParameter p = (TransitionParameter) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            model.transitionParameter = p;
            parameter = p;
        } else {
            model = (ChargeConfigModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
            parameter = model.transitionParameter;
        }
        // The parameter must carry bankChargeInfo, whose member ID is shown in the input fragment.
        fragment.setRakutenId(parameter.bankChargeInfo.getRakutenId());

        TextView privacyView = (TextView) findViewById(R.id.roir_tv_privacy);
        getApplicationContext();
        privacyView.setVisibility(View.VISIBLE);
        // LinkMovementMethod makes the anchor produced by Html.fromHtml respond to taps; without
        // it the link would render but do nothing.
        privacyView.setMovementMethod(LinkMovementMethod.getInstance());
        // The privacy policy URL is formatted into the string resource before the HTML is parsed.
        privacyView.setText(Html.fromHtml(getString(R.string.rakutenPrivacyLink,
                AppUtils.getPrivacyPolicyUrl(this))));

        nextButton.setOnClickListener(new OnClickFinishListener(this));
        // The fragment reports through this listener, which enables the next button only when its
        // input allows.
        fragment.listener = new PasswordEnabledListener();
    }

    /** {@inheritDoc} */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore branch in onCreate, so the key must match there.
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }

    /**
     * Click handler for next. It can outlive the activity, so it holds only a weak reference.
     */
    public static final class OnClickFinishListener implements View.OnClickListener {
        public static Invocation.InvocationTarget onClickJoinPoint;
        /**
         * Weak so a pending click path does not keep a destroyed activity alive. submitPassword
         * returns if the activity is gone.
         */
        public final WeakReference<ChargeConfigRppPasswordInput> activityRef;

        static {
            SignatureFactory factory = new SignatureFactory(OnClickFinishListener.class,
                    "ChargeConfigRppPasswordInput.java");
            onClickJoinPoint = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                    "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRppPasswordInput$OnClickFinishListener",
                    "android.view.View", "view", "void"), 147);
        }

        public OnClickFinishListener(ChargeConfigRppPasswordInput activity) {
            activityRef = new WeakReference<ChargeConfigRppPasswordInput>(activity);
        }

        /** {@inheritDoc} */
        @Override
        public final void onClick(View view) {
            // The click advice runs with this listener and the view before the repeat-click guard.
            ClickAdvice.beforeClick(SignatureFactory.makeJoinPoint(onClickJoinPoint, this, this, view));
            try {
                // 連打防止
                if (ClickGuard.canClick(ClickTimer.lastClickTime)) {
                    // Stamps the accepted click so that ClickGuard measures the next attempt from
                    // this moment.
                    ClickTimer.lastClickTime = System.currentTimeMillis();
                    submitPassword(OnClickFinishListener.this);
                } else {
                    long currentTimeMillis = System.currentTimeMillis();
                    // 端末時刻が前回クリック時刻より前に戻った場合は基準時刻を補正
                    if (currentTimeMillis < ClickTimer.lastClickTime) {
                        // Example: lastClickTime 10,000 and now 9,000 gives 8,500, so the next
                        // check measures from a time just behind the clock instead of one ahead of
                        // it.
                        ClickTimer.lastClickTime = currentTimeMillis - 500L;
                    }
                }
            } catch (Throwable e) {
                // Any throwable is reported and swallowed, so a failure while submitting never
                // escapes the click handler.
                ErrorReporter.getInstance().report(e);
            }
        }

        /**
         * Static and given the listener, so it reaches the activity only through the weak
         * reference.
         */
        public static final void submitPassword(OnClickFinishListener listener) {
            ChargeConfigRppPasswordInput activity = listener.activityRef.get();
            // Stops before anything is sent if the activity was collected or is finishing, or if
            // the model is missing.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            ChargeConfigModel model = activity.model;
            if (model == null) {
                return;
            }

            RakutenPasswordInputFragment fragment = (RakutenPasswordInputFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.roir_f_rpif);
            // Read from the fragment at click time, not cached.
            String password = fragment.getPassword();
            // Stored before the call so onSuccess can save it with the member ID and the failure
            // handlers can blank it.
            activity.model.password = password;
            TransitionParameter parameter = model.transitionParameter;

            EdyOnlineAuthCallback callback = new EdyOnlineAuthCallback(activity);
            // The result arrives on EdyOnlineAuthCallback, which continues the flow.
            PasswordChargeApi.authenticate(
                    activity,
                    parameter.getEdyNo(),
                    parameter.getIdm(),
                    parameter.rakutenId,
                    model.password,
                    callback);
        }
    }

    /**
     * Bridge from the fragment's input state to the next button.
     */
    public static final class PasswordEnabledListener implements RakutenPasswordInputFragment.Listener {
        /** {@inheritDoc} */
        @Override
        public final void setNextEnabled(FragmentActivity fragmentActivity, boolean enabled) {
            // The cast requires the fragment to be hosted by this activity.
            ChargeConfigRppPasswordInput activity = (ChargeConfigRppPasswordInput) fragmentActivity;
            // ボタンの有効/無効を切替
            activity.nextButton.setEnabled(enabled);
        }
    }

    /**
     * Edyオンライン認証コールバック
     */
    public static final class EdyOnlineAuthCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        /**
         * Weak for the same reason as in the click listener; every callback method returns early
         * once the activity is gone or finishing.
         */
        public final WeakReference<ChargeConfigRppPasswordInput> activityRef;

        public EdyOnlineAuthCallback(ChargeConfigRppPasswordInput activity) {
            activityRef = new WeakReference<ChargeConfigRppPasswordInput>(activity);
        }

        /** {@inheritDoc} */
        @Override
        public final void onStart(Context applicationContext, ApiRequest request, ApiAsyncTask call) {
            EdyOnlineAuthRequestBean requestBean = (EdyOnlineAuthRequestBean) request;
            ChargeConfigRppPasswordInput activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // The progress dialog options start from the default progress settings.
            ConfirmDialogParams dialogOptions = new ConfirmDialogParams(); ErrorHandler.setDefaultProgress(dialogOptions, applicationContext);

            // From SELECT the dialog cannot be dismissed, so the auth and set-method calls run to
            // the end. Otherwise a cancel action stops the stored call.
            if (HtmlTextHelper.matches(activity.getIntent().getStringExtra("FROM"), "SELECT")) {
                dialogOptions.cancelable = false;
            } else {
                ApiCancelListener cancelListener = new ApiCancelListener();
                dialogOptions.cancelListener = cancelListener;
                activity.apiCall = call;
            }

            // The dialog stays up across the following requests until a later callback hides it.
            ProgressDialogHelper.show(activity, dialogOptions);
        }

        /** {@inheritDoc} */
        @Override
        public final void onSuccess(ApiResponse response, Context applicationContext, ApiRequest request) {
            EdyOnlineAuthResultBean resultBean = (EdyOnlineAuthResultBean) response;
            EdyOnlineAuthRequestBean requestBean = (EdyOnlineAuthRequestBean) request;
            ChargeConfigRppPasswordInput activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            ChargeConfigModel model = activity.model;
            if (model == null) {
                return;
            }
            // The token is kept in the model. The auto-charge request and saved instance state read
            // it from here; the bank account screen signs the member in itself.
            model.authToken = resultBean.getAuthToken();

            // 遷移パラメータを取得
            TransitionParameter parameter = model.transitionParameter;

            // Saves the member ID and password through ChargeTokenHelper before the branch, so
            // both paths have them stored.
            ChargeTokenHelper.saveChargeInfo(
                    activity,
                    parameter.rakutenId,
                    model.password,
                    null);

            // 遷移元が"SELECT"の場合はチャージ方法を設定
            if (HtmlTextHelper.matches(activity.getIntent().getStringExtra("FROM"), "SELECT")) {
                ChargeSetMethodCallback setCallback = new ChargeSetMethodCallback(activity);
                // Sets bank charge using the RA cookie from the auth request just completed.
                // ChargeSetMethodCallback.onStart shows nothing new, so the progress dialog from
                // the auth step keeps running.
                BankChargeRequester.setChargeMethod(
                        activity.getApplicationContext(),
                        setCallback,
                        parameter.getEdyNo(),
                        parameter.getIdm(),
                        ChargeSetting.BANK_CHARGE,
                        requestBean.getRaCookie(), // the member (parameter.rakutenId) by the ID token of the online auth above
                        "",
                        null, "");
            }
            // それ以外の場合はチャージ方法を取得
            else {
                ChargeMethodCallback callback = new ChargeMethodCallback(activity);
                // Reads the current bank charge setup. ChargeMethodCallback takes over the
                // cancelable dialog and opens the bank account screen.
                BankChargeRequester.requestChargeMethod(
                        activity,
                        callback,
                        parameter.getEdyNo(),
                        parameter.getIdm(),
                        ChargeSetting.BANK_CHARGE, null, null);
            }
        }

        /** {@inheritDoc} */
        @Override
        public final void onFailure(ApiResponse response, Context applicationContext, ApiRequest request) {
            EdyOnlineAuthResultBean resultBean = (EdyOnlineAuthResultBean) response;
            EdyOnlineAuthRequestBean requestBean = (EdyOnlineAuthRequestBean) request;
            ChargeConfigRppPasswordInput activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Blanks both the input and the model's copy of the password before the error shows,
            // so a retry needs the password typed again.
            clearPasswordField(activity);

            // エラー画面を表示(ダイアログ)
            ErrorHandler.showErrorWithDialog(activity, resultBean, null, null);
        }
    }

    /**
     * チャージ方法取得コールバック
     */
    public static final class ChargeMethodCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<ChargeConfigRppPasswordInput> activityRef;

        public ChargeMethodCallback(ChargeConfigRppPasswordInput activity) {
            activityRef = new WeakReference<ChargeConfigRppPasswordInput>(activity);
        }

        /** {@inheritDoc} */
        @Override
        public final void onStart(Context applicationContext, ApiRequest request, ApiAsyncTask call) {
            ChargeGetChargeMethodRequestBean requestBean = (ChargeGetChargeMethodRequestBean) request;
            ChargeConfigRppPasswordInput activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Points the progress dialog's cancel action at this request.
            activity.apiCall = call;
        }

        /** {@inheritDoc} */
        @Override
        public final void onSuccess(ApiResponse response, Context applicationContext, ApiRequest request) {
            ChargeGetChargeMethodResultBean resultBean = (ChargeGetChargeMethodResultBean) response;
            ChargeGetChargeMethodRequestBean requestBean = (ChargeGetChargeMethodRequestBean) request;
            ChargeConfigRppPasswordInput activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // This is the end of the non-SELECT chain, so the dialog opened during authentication
            // closes here.
            ProgressDialogHelper.hide(activity);

            final TransitionParameter transParam = activity.model.transitionParameter;

            final ChargeState.BankChargeState builder = new ChargeState.BankChargeState();

            // The new state is seeded from the transition parameter, and the lines below override
            // some of its fields.
            BaseRecord.copyFrom(transParam, builder);

            // Uses the bank info just returned by the server, not the one passed in.
            builder.bankChargeInfo = resultBean.getBankChargeInfo();
            // 開始フラグを初期化
            builder.confirmed = false;

            // the bank account screen asks the member's sign-in itself: it takes no auth token (activity.model.authToken)

            // 銀行口座情報画面に遷移
            ChargeConfigBankAccountInfo.start(activity, builder);
            // Finishing removes the password screen from the back stack, so back from the bank
            // account screen does not return here.
            activity.finish();
        }

        /** {@inheritDoc} */
        @Override
        public final void onFailure(ApiResponse response, Context applicationContext, ApiRequest request) {
            ChargeGetChargeMethodResultBean resultBean = (ChargeGetChargeMethodResultBean) response;
            ChargeGetChargeMethodRequestBean requestBean = (ChargeGetChargeMethodRequestBean) request;
            ChargeConfigRppPasswordInput activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            clearPasswordField(activity);

            // エラー画面を表示(ダイアログ)
            ErrorHandler.showErrorWithDialog(activity, resultBean, null, null);
        }
    }

    /**
     * チャージ方法設定コールバック
     */
    public static final class ChargeSetMethodCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<ChargeConfigRppPasswordInput> activityRef;

        public ChargeSetMethodCallback(ChargeConfigRppPasswordInput activity) {
            activityRef = new WeakReference<ChargeConfigRppPasswordInput>(activity);
        }

        /** {@inheritDoc} */
        @Override
        public final void onStart(Context applicationContext, ApiRequest request, ApiAsyncTask call) {
            // No dialog change here: the progress dialog shown during authentication is still
            // open.
            ChargeSetChargeMethodRequestBean requestBean = (ChargeSetChargeMethodRequestBean) request;
        }

        /** {@inheritDoc} */
        @Override
        public final void onSuccess(ApiResponse response, Context applicationContext, ApiRequest request) {
            ChargeSetChargeMethodResultBean resultBean = (ChargeSetChargeMethodResultBean) response;
            jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest requestBean = (ChargeSetChargeMethodRequestBean) request;
            ChargeConfigRppPasswordInput activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // セッションをリセット
            BankChargeHelper.setCommissionFeeNotified(applicationContext);

            ChargeConfigModel model = activity.model;
            // Only the bank type is read from the parameter; the Edy number and IDm for the next
            // request come from this request's header.
            TransitionParameter transParam = model.transitionParameter;

            // 楽天ID連携済かどうかチェック
            boolean isRakutenIdLinked = AppUtils.needsAutoChargeSetting(applicationContext);
            // Three outcomes. If the flag is set and the bank type is RAKUTEN_FIRST_TIME, a notice
            // shows and the method stops. If the flag is set otherwise, auto-charge is requested.
            // If the flag is clear, it goes straight to completion.
            if (isRakutenIdLinked && transParam.bankType == BankType.RAKUTEN_FIRST_TIME) {
                // 処理中ダイアログを非表示
                ProgressDialogHelper.hide(activity);

                // 初回認証フラグを更新
                AppUtils.setAutoChargePending(applicationContext, false);

                DialogParams dialog = new DialogParams();
                // Dismissing the notice leads to the completion screen through
                // ProceedToCompleteListener.
                SerializableDialogDismissListener listener = new ProceedToCompleteListener();

                final String msg = applicationContext.getString(R.string.atcsMsgAcOffBankChargeSettingFirstAuth);

                final String rightButton = applicationContext.getString(R.string.ok_button);

                dialog.message = msg;
                dialog.positiveLabel = rightButton;
                dialog.dismissListener = listener;

                DialogHelper.show(activity, dialog);

                // Returning skips the auto-charge request for this case.
                return;
            }

            // 楽天ID連携済みの場合
            if (isRakutenIdLinked) {
                // オートチャージ申し込みコールバック
                AutoChargeSetCallback callback = new AutoChargeSetCallback(activity);

                // Edy number and IDm come from the header of the completed set-method request. The
                // threshold, amount and daily limit come from the stored auto-charge settings, not
                // from the password typed here. Only the auth token is taken from the model.
                AutoChargeRequester.setAutoCharge(
                        activity.getApplicationContext(),
                        callback,
                        requestBean.getHeader().getEdyNo(),
                        requestBean.getHeader().getIdm(),
                        ChargeSetting.BANK_CHARGE,
                        AppUtils.getAutoChargeThreshold(applicationContext),
                        AppUtils.getAutoChargeAmount(applicationContext),
                        AppUtils.getAutoChargeLimit(applicationContext),
                        model.authToken, "", "", "");

            } else {
                // 処理中ダイアログを非表示
                ProgressDialogHelper.hide(activity);

                // 設定完了画面に遷移
                proceedToComplete(activity);
            }
        }

        /** {@inheritDoc} */
        @Override
        public final void onFailure(ApiResponse response, Context applicationContext, ApiRequest request) {
            ChargeSetChargeMethodResultBean resultBean = (ChargeSetChargeMethodResultBean) response;
            ChargeSetChargeMethodRequestBean requestBean = (ChargeSetChargeMethodRequestBean) request;
            ChargeConfigRppPasswordInput activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            clearPasswordField(activity);

            // エラー画面を表示(ダイアログ)
            ErrorHandler.showErrorWithDialog(activity, resultBean, null, null);
        }
    }

    /**
     * オートチャージ申し込みコールバック
     */
    public static final class AutoChargeSetCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        /**
         * Weak for the same reason as the other callbacks; this request shows no dialog of its own
         * and relies on the one still open.
         */
        public final WeakReference<ChargeConfigRppPasswordInput> activityRef;

        public AutoChargeSetCallback(ChargeConfigRppPasswordInput activity) {
            activityRef = new WeakReference<ChargeConfigRppPasswordInput>(activity);
        }

        /** {@inheritDoc} */
        @Override
        public final void onStart(Context applicationContext, ApiRequest request, ApiAsyncTask call) {
            // オートチャージ申し込みは(処理中)ダイアログ表示なし
            AutoChargeSetRequestBean requestBean = (AutoChargeSetRequestBean) request;
        }

        /** {@inheritDoc} */
        @Override
        public final void onSuccess(ApiResponse response, Context applicationContext, ApiRequest request) {
            AutoChargeSetResultBean resultBean = (AutoChargeSetResultBean) response;
            AutoChargeSetRequestBean requestBean = (AutoChargeSetRequestBean) request;
            ChargeConfigRppPasswordInput activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Records bank charge as the local charge type only after the server accepts
            // auto-charge.
            app.charge.AutoChargeSettings.setChargeType(applicationContext, ChargeSetting.BANK_CHARGE);
            ProgressDialogHelper.hide(activity);
            ChargeConfigRppPasswordInput.proceedToComplete(activity);
        }

        /** {@inheritDoc} */
        @Override
        public final void onFailure(ApiResponse response, Context applicationContext, ApiRequest request) {
            AutoChargeSetResultBean resultBean = (AutoChargeSetResultBean) response;
            AutoChargeSetRequestBean requestBean = (AutoChargeSetRequestBean) request;
            ChargeConfigRppPasswordInput activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // The pending flag is cleared on failure too, the same as in the first-time branch of
            // ChargeSetMethodCallback.
            ProgressDialogHelper.hide(activity);

            // 初回認証フラグを更新
            AppUtils.setAutoChargePending(applicationContext, false);

            // エラーの種類を取得
            ErrorHandler.ErrorAction errorType = ErrorHandler.resolveErrorAction(resultBean);
            // ダイアログを表示
            if (errorType == ErrorHandler.ErrorAction.ERROR_DIALOG) {
                // For ERROR_DIALOG, the dialog filled by AutoChargeFlow leads to the completion
                // screen on dismiss, since bank charge was already set. Other errors keep the
                // member on this screen.
                DialogParams errorDialog = new DialogParams(); app.autocharge.AutoChargeFlow.fillErrorDialog(errorDialog, applicationContext, new ProceedToCompleteListener()); DialogLauncher.show(activity, errorDialog);
            } else {
                // エラー画面を表示(ダイアログ)
                ErrorHandler.showErrorWithDialog(activity, resultBean, null, null);
            }
        }
    }

    /**
     * 設定完了画面に遷移する
     * 
     * @param activity
     */
    public static void proceedToComplete(ChargeConfigRppPasswordInput activity) {
        // The completion screen's input is seeded from the transition parameter; this method does
        // not finish the activity.
        final ChargeResult.ChargeResultDetail model = new ChargeResult.ChargeResultDetail();
        BaseRecord.copyFrom(activity.model.transitionParameter, model);
        String authToken = activity.model.authToken;
        // 設定完了画面に渡すステータス
        model.count = 0;
        ChargeConfigComplete.start(activity, model);
    }

    public static final class ProceedToCompleteListener implements SerializableDialogDismissListener {
        /** {@inheritDoc} */
        @Override
        public final void onDismiss(FragmentActivity activity, android.content.DialogInterface dialogInterface) {
            // Serializable so the dialog can be restored. The cast needs the dialog to be shown
            // over this activity.
            proceedToComplete((ChargeConfigRppPasswordInput) activity);
        }
    }

    /**
     * Called by the failure handlers of authentication, charge-method fetch and charge-method set.
     */
    public static void clearPasswordField(ChargeConfigRppPasswordInput activity) {
        RakutenPasswordInputFragment fragment = (RakutenPasswordInputFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.roir_f_rpif);
        // Blanked first so the model is cleared even if the view step fails.
        activity.model.password = "";
        try {
            // A missing fragment or input view throws a RuntimeException here, which is swallowed
            // so the error dialog still shows.
            fragment.passwordInput.setText("");
        } catch (RuntimeException e) {
            // 入力欄をクリアできなくても処理を継続
        }
    }

    /**
     * Cancels whatever request apiCall holds when the progress dialog is cancelled. It is attached
     * only outside the SELECT flow, where onStart has already set apiCall.
     */
    public static final class ApiCancelListener implements SerializableDialogAction {
        /** {@inheritDoc} */
        @Override
        public final void onAction(FragmentActivity activity, android.content.DialogInterface dialogInterface) {
            ((ChargeConfigRppPasswordInput) activity).apiCall.cancel();
        }
    }
}
