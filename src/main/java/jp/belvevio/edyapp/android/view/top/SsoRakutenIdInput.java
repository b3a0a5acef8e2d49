/*
 * Runs the ID and password login screen and then routes the user onward by the origin in its
 * transition parameter. pendingState, a serializable SsoInputState, comes from the launch intent
 * on first creation, from the saved bundle after recreation, and is written back in
 * onSaveInstanceState. The nested static callbacks hold only weak references to the screen and
 * store each received token in pendingState before handing on: AccountCallback registers the
 * account, and NextStepHandler switches on the origin. NOT_FELICA goes through TokenCallback to
 * AuthResultListener or LoginCallback, both ending in a member-info request. failedLoginCount is
 * static, counting credential failures across instances.
 */
package jp.belvevio.edyapp.android.view.top;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import xb.AccountHelper;
import account.LoginInfo;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import authapi.AuthRequest;

import app.auth.request.AuthError;

import authexception.AuthenticationException;

import authtoken.AccessTokenResult;

import autocharge.AutoChargeSettingFlow;

import base.BaseActivity;

import binding.LoginViewBinding;

import charge.AliasTokenRequester;
import charge.ChargeNavigator;
import charge.ChargeSettingFlow;

import payment.model.ChargeSetting;

import app.auth2.ActionClickListener;

import jp.belvevio.edyapp.android.common.fragment.launcher.DialogLauncher;
import dialog.LoginFlow;
import util.ProgressDialogs;

import app.dialog2.SerializableDialogButtonClickListener;

import params.DialogParams;

import errordialog.AuthErrorDialogs;

import analytics.AnalyticsTracker;
import tracking.TraceHelper;

import id.RppPopupDialog;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import jp.belvevio.edyapp.android.crashlytics.exception.LogException;

import app.crash.ErrorReporter;

import login.LoginOrigin;
import login.LoginResultHandler;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CoopRakutenLoginResultBean;

import mypage.MyPageGuide;
import mypage.OnlineTransitions;

import param.TransitionParameterBase;

import app.edy.request.BankChargeRequester;
import request.CreditCardChargeRequester;
import app.edy.request.MemberInfoRequester;

import requesterror.RequestFailedException;


import app.util2.ToastHelper;

import transition.SsoInputState;
import toppage.TopPageParams;

import util.ActivityStateChecker;
import app.error.DucErrorHandler;
import app.charge.UrlLauncher;
import app.charge.PreferenceStore;
import util.ClickGuard;
import app.charge.ViewHelpers;
import util.HtmlTextHelper;

/**
 * シングルサインオン ID入力画面.
 */
public class SsoRakutenIdInput extends BaseActivity implements LoginFlow.Listener {

    /**
     * Built once when the class loads and combined with the instance in onCreate for tracing.
     */
    public static Invocation.InvocationTarget onCreateJoinPoint;
    static {
        SignatureFactory factory = new SignatureFactory(SsoRakutenIdInput.class, "SsoRakutenIdInput.java");
        onCreateJoinPoint = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.top.SsoRakutenIdInput", "android.os.Bundle",
                "savedInstanceState", "void"), 94);
    }

    /**
     * IDログイン連続失敗カウント.
     */
    public static int failedLoginCount = 0;

    /**
     * 画面起動.
     *
     * @param activity         呼び出し元Activity
     * @param transitionParams 遷移パラメータ
     */
    public static void start(
            Activity activity, SsoInputState.TransitionParameter transitionParams) {
        Intent intent = new Intent(activity, SsoRakutenIdInput.class);
        // onCreate reads this same key on first creation, so the two strings must match.
        intent.putExtra("TRANSITION_PARAMETER", transitionParams);
        // The parameter's requestCode is the code the caller later receives with this screen's
        // result.
        activity.startActivityForResult(intent, transitionParams.requestCode);
    }

    /**
     * 表示内容のbindingクラス.
     */
    public LoginViewBinding bindings;

    /**
     * 現在の中間処理状態.
     */
    public SsoInputState pendingState;

    /**
     * アクティビティ結果の受け取り用.
     */
    public androidx.activity.result.ActivityResultLauncher<Intent> ssoLauncher;

    /**
     * ダイアログのボタン押下時にアカウントページを開くリスナー.
     */
    public static final class AccountPageUrlListener implements SerializableDialogButtonClickListener {

        @Override
        public final void onButtonClick(androidx.fragment.app.FragmentActivity dialog, DialogInterface dialogInterface, int which) {
            // Opens the URL in the my_rakuten_url string resource. This listener is the positive
            // action of the dialog shown on the third consecutive credential failure.
            UrlLauncher.openUrlWithDialog(dialog, dialog.getString(R.string.my_rakuten_url), null);
        }
    }

    /**
     * RAEログインの {@link AccessTokenResult} 受信リスナ.
     */
    public static final class AuthResultListener<T> implements AuthRequest.ResultListener {

        /**
         * ログインID.
         */
        public final String loginId;

        /**
         * パスワード.
         */
        public final String password;

        /**
         * Weak, so a pending request does not keep a finished screen alive. Each callback re-reads
         * the reference and stops when ActivityStateChecker.isInvalid rejects the screen.
         */
        public final WeakReference<SsoRakutenIdInput> inputRef;

        public AuthResultListener(SsoRakutenIdInput input, String loginId, String password) {
            inputRef = new WeakReference<>(input);
            this.loginId = loginId;
            this.password = password;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void onResult(Object result) {
            // The cast requires the request to deliver an AccessTokenResult; any other type throws
            // ClassCastException here.
            AccessTokenResult authResult = (AccessTokenResult) result;
            final SsoRakutenIdInput input = inputRef.get();
            if (ActivityStateChecker.isInvalid(input)) {
                return;
            }
            // 成功
            input.pendingState.accessToken = authResult.accessToken;

            final String loginId = this.loginId;
            final String password = this.password;
            // Unlike onFailure, this method does not dismiss the progress dialog. The login
            // continues with a member-info request carrying the credentials and the new token, and
            // LoginResultHandler takes over from there.
            MemberInfoRequester.request(input, new LoginResultHandler(input, loginId, password, authResult.accessToken), authResult.accessToken);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void onFailure(final Exception e) {
            final SsoRakutenIdInput input = inputRef.get();
            if (ActivityStateChecker.isInvalid(input)) {
                return;
            }
            // Dismissed first, so every failure branch below leaves no progress dialog behind.
            ProgressDialogs.dismiss(input);

            String errorMsg;
            Throwable cause = e.getCause();
            // && binds tighter than ||, so the cause check applies only to RequestFailedException.
            // Any AuthenticationException counts as a credential failure, whatever its cause.
            if (e instanceof AuthenticationException || e instanceof RequestFailedException && cause instanceof jp.co.valvilio.api.rae.engine.c_2) {
                // A credential failure also removes the stored account before the message is
                // shown.
                AccountHelper.removeAccount(null, input.getApplicationContext());

                errorMsg = input.getString(R.string.blDialogIdPwErrorMessage);

                // Pre-increment: counts 1 and 2 show a toast. The third consecutive credential
                // failure shows the account-page dialog and resets the static counter to 0, so the
                // cycle starts again.
                if (++failedLoginCount == 3) {
                    failedLoginCount = 0;
                    DialogParams msg = new DialogParams();
                    msg.positiveListener = new AccountPageUrlListener();
                    ChargeNavigator.applyIdPasswordError(input, msg, errorMsg);
                    DialogLauncher.showDialog(input, msg);
                } else {
                    ToastHelper.show(input, errorMsg);
                }
                return;
            }

            // Other failures leave the counter alone. They are reported with the original
            // exception as the cause and shown as a generic error toast.
            ErrorReporter.getInstance().report(new LogException("failed to auth").initCause(e));
            errorMsg = input.getString(R.string.rae_common_error_msg);
            ToastHelper.show(input, errorMsg);
        }
    }

    /**
     * APIサーバへのログインAPIコール結果のコールバック.
     */
    public static final class LoginCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        public final WeakReference<SsoRakutenIdInput> inputRef;

        public final String loginId;

        public final String alias;

        public LoginCallback(SsoRakutenIdInput input, String loginId, String alias) {
            this.inputRef = new WeakReference<>(input);
            this.loginId = loginId;
            this.alias = alias;
        }

        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask call) {
        }

        @Override
        public final void onSuccess(ApiResponse response, Context context, ApiRequest request) {
            // Both callbacks cast the response to the login result bean, so the request must
            // produce that type.
            CoopRakutenLoginResultBean loginResponse = (CoopRakutenLoginResultBean) response;
            final SsoRakutenIdInput input = inputRef.get();
            if (ActivityStateChecker.isInvalid(input)) {
                return;
            }

            final String accessToken = loginResponse.getAccessToken();
            // Stored before the member-info request, so later steps read the same token from
            // pendingState.
            input.pendingState.accessToken = accessToken;

            final String loginId = this.loginId;
            // alias is passed where LoginResultHandler takes the password; TokenCallback.onRetry
            // fills alias with the password.
            final String password = this.alias;
            MemberInfoRequester.request(input, new LoginResultHandler(input, loginId, password, accessToken), accessToken);
        }

        @Override
        public final void onFailure(ApiResponse response, Context context, ApiRequest request) {
            CoopRakutenLoginResultBean loginResponse = (CoopRakutenLoginResultBean) response;
            final SsoRakutenIdInput input = inputRef.get();
            if (ActivityStateChecker.isInvalid(input)) {
                return;
            }

            // The progress dialog is dismissed before the failed response bean is handed to
            // DucErrorHandler.
            ProgressDialogs.dismiss(input);
            DucErrorHandler.handle(input, loginResponse, null);
        }
    }

    /**
     * トークン取得結果のコールバック.
     */
    public static final class TokenCallback implements AccountHelper.TokenListener {

        public final WeakReference<SsoRakutenIdInput> inputRef;

        public final String loginId;

        public final String password;

        public TokenCallback(SsoRakutenIdInput input, String loginId, String password) {
            inputRef = new WeakReference<>(input);
            this.loginId = loginId;
            this.password = password;
        }

        @Override
        public final void onCancel() {
        }

        @Override
        public final void onTokenReceived(LoginInfo cardInfo) {
            final SsoRakutenIdInput input = inputRef.get();
            if (ActivityStateChecker.isInvalid(input)) {
                return;
            }
            // The received LoginInfo is not read. An alias token is requested with a string
            // resource, and its result goes to AuthResultListener, which carries this callback's
            // credentials.
            AliasTokenRequester.request(input.getString(R.string.rae_alias_tokenization),
                    new AuthResultListener<>(input, loginId, password));
        }

        @Override
        public final void onRetry() {
            final SsoRakutenIdInput input = inputRef.get();
            if (ActivityStateChecker.isInvalid(input)) {
                return;
            }

            final String loginId = this.loginId;
            final String password = this.password;
            // Retries through the API login instead. Its result arrives in LoginCallback, and the
            // password fills that callback's alias slot.
            CreditCardChargeRequester.requestLogin(input, loginId, password,
                    new LoginCallback(input, loginId, password));
        }
    }

    /**
     * ログイン後、遷移元に応じた次の処理を行うリスナー.
     */
    public static final class NextStepHandler implements AccountHelper.StepListener {

        public final WeakReference<SsoRakutenIdInput> inputRef;

        public NextStepHandler(SsoRakutenIdInput input) {
            inputRef = new WeakReference<>(input);
        }

        /**
         * Shared by onSuccess and onFailure, so the next step runs whether or not account
         * registration succeeded.
         */
        public final void proceed() {
            final SsoRakutenIdInput input = inputRef.get();
            if (ActivityStateChecker.isInvalid(input)) {
                return;
            }

            // The parameter and credentials come from pendingState, not from this handler, so they
            // are whatever the screen holds when the callback fires.
            final SsoInputState.TransitionParameter transitionParams = input.pendingState.transitionParameter;
            final String loginId = input.pendingState.loginId;
            final String password = input.pendingState.password;

            LoginOrigin reasonCode = transitionParams.origin;
            // The casts below depend on the parameter being the subclass that matches its origin,
            // as the select screen builds it; a mismatch throws ClassCastException. A null origin
            // throws NullPointerException. Origins without a case fall to default and do nothing.
            switch (reasonCode) {
                case TOP_LOGIN: {
                    String accessToken = input.pendingState.accessToken;
                    LoginInfo loginInfo = new LoginInfo("", loginId, password);
                    TopPageParams.Login route = new TopPageParams.Login();
                    route.accessToken = accessToken;
                    route.loginInfo = loginInfo;
                    TopPage.launch(input, route, false);
                    break;
                }
                case TOP_CHARGE: {
                    SsoInputState.ChargeParameter chargeBankSettingPageParams = (SsoInputState.ChargeParameter) transitionParams;
                    ChargeNavigator.startTopCharge(input, loginId, password,
                            chargeBankSettingPageParams,
                            chargeBankSettingPageParams.chargeMethodResult, chargeBankSettingPageParams.chargeFlag, false);
                    break;
                }
                case TOP_CHARGE_BANK_SETTING:
                    ChargeNavigator.startBankSetting(input, (SsoInputState.ChargeParameter) transitionParams, loginId, password);
                    break;
                case CHARGE_SETTING: {
                    SsoInputState.ChargeSettingParameter chargeSettingPageParams = (SsoInputState.ChargeSettingParameter) transitionParams;
                    ChargeSettingFlow.Session session = new ChargeSettingFlow.Session(input, transitionParams, chargeSettingPageParams.chargeSettingInfo, null);
                    // The activity is taken back out of the session's weak reference for the
                    // request below.
                    androidx.fragment.app.FragmentActivity activity = session.activityRef.get();
                    session.loginInfo = new LoginInfo(null, loginId, password);
                    session.loggedIn = true;
                    TransitionParameterBase parameter = session.transitionParameter;
                    // When the session holds no charge info, all charge info is fetched first and
                    // ChargeInfoCallback continues the flow, so proceed is skipped here. Otherwise
                    // the flow proceeds at once.
                    if (session.chargeInfo == null) {
                        // チャージ情報が未取得の場合は先に取得する.
                        BankChargeRequester.request(activity, new ChargeSettingFlow.ChargeInfoCallback(session), parameter.getTargetId(), parameter.targetKind, ChargeSetting.ALL_CHARGE_INFO, null, null);
                        break;
                    }
                    ChargeSettingFlow.proceed(session);
                    break;
                }
                case AUTO_CHARGE_SETTING: {
                    SsoInputState.AutoChargeSettingParameter autoChargeSettingPageParams =
                            (SsoInputState.AutoChargeSettingParameter) transitionParams;
                    ChargeGetChargeMethodResultBean chargeMethodResult = autoChargeSettingPageParams.chargeMethodResult;
                    boolean chargeFlag = autoChargeSettingPageParams.chargeFlag;
                    AutoChargeSettingFlow.start(input,
                            new AutoChargeSettingFlow.Callback(input, autoChargeSettingPageParams,
                                    chargeMethodResult, chargeFlag),
                            loginId, password);
                    break;
                }
                // These three origins share one handler, which receives the origin to tell them
                // apart.
                case RAKUTEN_EDY_ONLINE:
                case MOBILE_MIGRATION_UP:
                case MOBILE_MIGRATION_DOWN:
                    OnlineTransitions.start(input,
                            transitionParams, loginId, password, reasonCode);
                    break;
                case NOT_FELICA:
                    // Starts the token chain that TokenCallback handles, for screens launched with
                    // NOT_FELICA.
                    AccountHelper.requestToken(input, new TokenCallback(input, loginId, password));
                    break;
                default:
                    break;
            }
        }

        @Override
        public final void onSuccess() {
            proceed();
        }

        @Override
        public final void onFailure() {
            proceed();
        }
    }

    /**
     * アクセストークン取得結果のコールバック.
     * 成功・失敗に応じて次の処理やダイアログ表示を行う.
     */
    public static final class AccountCallback implements MyPageGuide.AccessTokenListener {

        public final WeakReference<SsoRakutenIdInput> inputRef;

        public AccountCallback(SsoRakutenIdInput instance) {
            inputRef = new WeakReference<>(instance);
        }

        @Override
        public final void onKeyReceived(String accessToken) {
            SsoRakutenIdInput input = this.inputRef.get();
            if (ActivityStateChecker.isInvalid(input)) {
                return;
            }
            // The token is stored before registration, so NextStepHandler and its later steps can
            // read it from pendingState.
            input.pendingState.accessToken = accessToken;
            AccountHelper.registerAccount(input,
                    input.pendingState.loginId,
                    input.pendingState.password,
                    new NextStepHandler(input));
        }

        @Override
        public final void onError() {
            SsoRakutenIdInput input = this.inputRef.get();
            if (ActivityStateChecker.isInvalid(input)) {
                return;
            }
            // Closes the progress dialog and shows an error dialog built from the title and
            // message carried in the transition parameter.
            ProgressDialogs.dismiss(input);
            final SsoInputState.TransitionParameter transitionParameter = input.pendingState.transitionParameter;
            DialogLauncher.showDialog(input,
                    MyPageGuide.createErrorMessage(input,
                            transitionParameter.dialogTitle, transitionParameter.dialogMessage));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        TraceHelper.traceOnCreate(SignatureFactory.makeJoinPointWithArgument(onCreateJoinPoint, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        // Inflated without a parent, so every required view can be checked before anything is set
        // as content.
        View root = getLayoutInflater().inflate(R.layout.sso_rakuten_id_input, null, false);
        // missingViewId is advanced just before each lookup, so the exception at the end names the
        // first view that was not found. For example, if button_login exists but
        // mypage_explain_area does not, the message names mypage_explain_area.
        int missingViewId = R.id.button_login;
        Button nextPageButton = (Button) AnalyticsTracker.findChildViewById(root, R.id.button_login);
        if (nextPageButton != null) {
            missingViewId = R.id.mypage_explain_area;
            LinearLayout mypageArea = (LinearLayout) AnalyticsTracker.findChildViewById(root, R.id.mypage_explain_area);
            if (mypageArea != null) {
                missingViewId = R.id.oul_explain_text;
                TextView oulExplainText = (TextView) AnalyticsTracker.findChildViewById(root, R.id.oul_explain_text);
                if (oulExplainText != null) {
                    missingViewId = R.id.rakuten_edy_policy_link;
                    TextView policyLinkText = (TextView) AnalyticsTracker.findChildViewById(root, R.id.rakuten_edy_policy_link);
                    if (policyLinkText != null) {
                        this.bindings = new LoginViewBinding((LinearLayout) root,
                                nextPageButton, policyLinkText, 1);
                        // Reached only once all four required views were found.
                        setContentView((View) root);

                        // パラメータ設定.
                        if (savedInstanceState == null) {
                            SsoInputState.TransitionParameter transitionParams =
                                    (SsoInputState.TransitionParameter) getIntent()
                                            .getSerializableExtra("TRANSITION_PARAMETER");
                            // First creation: the state starts empty except for the parameter
                            // passed by start.
                            pendingState = new SsoInputState();
                            pendingState.transitionParameter = transitionParams;
                        } else {
                            // Restores the state written under the same key by
                            // onSaveInstanceState, including any token and credentials gathered
                            // before recreation.
                            pendingState = (SsoInputState) savedInstanceState
                                    .getSerializable(
                                            "SAVED_INSTANCE_SSO_RAKUTEN_ID_INPUT");
                        }

                        if (LoginOrigin.NOT_FELICA == pendingState.transitionParameter.origin) {
                            // おサイフケータイ非対応の場合、マイページ説明エリアを非表示にする.
                            mypageArea.setVisibility(View.GONE);
                        }

                        // オンライン連携の場合、未表示であればポップアップを表示する.
                        if (LoginOrigin.RAKUTEN_EDY_ONLINE.equals(pendingState.transitionParameter.origin)) {
                            PreferenceStore reader = PreferenceStore.getInstance(getApplicationContext());
                            // The ! below unboxes this value, so the preference manipulator must
                            // return a non-null Boolean.
                            Boolean rppPopupDisplayed = (Boolean) PreferenceStore.PrefKey.RPP_POPUP_DISPLAY.getManipulator().get(reader);
                            if (!rppPopupDisplayed) {
                                RppPopupDialog.show(this);
                                reader = PreferenceStore.getInstance(getApplicationContext());
                                // Set to true right after the popup is shown, so later launches
                                // with this origin skip the popup while the preference stays true.
                                PreferenceStore.PrefKey.RPP_POPUP_DISPLAY.getManipulator().set(true, reader);
                            }
                        }

                        SsoInputState.TransitionParameter transitionParameter = pendingState.transitionParameter;
                        if (LoginOrigin.NOT_FELICA == transitionParameter.origin) {
                            // Only NOT_FELICA launches look at dialogType, and types other than
                            // the two below do nothing.
                            switch (transitionParameter.dialogType) {
                                case MY_PAGE_DESCRIPTION:
                                    MyPageGuide.showDescription(this);
                                    break;
                                case NOT_DIALOG: {
                                    final PreferenceStore reader = PreferenceStore.getInstance(getApplicationContext());
                                    Boolean shouldShowLogout = (Boolean) PreferenceStore.PrefKey.IS_OPERATION_USER_LOGIN_LOGOUT.getManipulator().get(reader);
                                    // When the preference is true, the stored account is removed
                                    // and a non-cancelable alert reports the detected logout.
                                    if (shouldShowLogout) {
                                        AccountHelper.removeAccount(null, getApplicationContext());

                                        DialogParams msg = new DialogParams();
                                        msg.cancelable = false;
                                        msg.message = getString(R.string.r_txt_logout_detected);
                                        msg.positiveLabel = getString(R.string.ok_button);
                                        DialogLauncher.showAlertDialog(this, msg);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }

                        // 利用規約リンク表示.
                        ViewHelpers.ActivityLinkTarget movementMethod = new ViewHelpers.ActivityLinkTarget(this, 0);
                        bindings.policyLink.setText(HtmlTextHelper.fromHtml(getString(R.string.rakuten_edy_policy)));
                        // Setting a movement method makes the HTML link text respond to touches.
                        bindings.policyLink.setMovementMethod(movementMethod);
                        // Registered in onCreate because the Activity Result API requires
                        // registration before the activity reaches the started state.
                        ssoLauncher = AccountHelper.registerResultLauncher(this, new LoginResultCallback(this));
                        // ログインボタン押下イベント.
                        bindings.loginButton.setOnClickListener(new ActionClickListener(this, 3));
                        // Returning here skips the throw below, which is reached only when a
                        // required view is absent.
                        return;
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingViewId)));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreate reads back, so the transition parameter, token and
        // credentials in pendingState survive recreation.
        outState.putSerializable("SAVED_INSTANCE_SSO_RAKUTEN_ID_INPUT", pendingState);
    }

    @Override
    public final void showMessage(String message) {
        // Any progress dialog is dismissed before the message is shown as a long toast.
        ProgressDialogs.dismiss(this);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onRaeError(AuthError errorType) {
        // The dialog gets the error type together with the login ID, password and token currently
        // held in pendingState.
        AuthErrorDialogs.show(this,
                new AuthErrorDialogs.Params(errorType,
                        pendingState.loginId, pendingState.password, pendingState.accessToken));
    }

    @Override
    public final void onLoginCancelled() {

    }
}
