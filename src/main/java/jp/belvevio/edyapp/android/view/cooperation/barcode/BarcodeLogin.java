/*
 * Shows a barcode login screen. It inflates and checks the layout, keeps a serializable view model
 * that holds the transition Args across recreation, and wires up a login button and an HTML policy
 * link. LoginResponseHandler receives the result from the common login flow. On success it marks
 * the session logged in and asks AuthManager to save the auth info, after which LoginCallback
 * finishes the login or shows a failure dialog. Error responses are routed by their error action
 * to a dialog, the maintenance screen or the common error screen. On a first start the activity
 * needs its Args extra, which startForResult supplies.
 */
package jp.belvevio.edyapp.android.view.cooperation.barcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.error.SystemErrorMaintenanceActivity;

import login.MemberLoginHelper;
import auth.AuthManager;
import base.BaseActivity;
import clicklistener.ActivityClickListener;
import commonlogin.CommonLogin;
import databinding.BarcodeLoginBinding;
import dialog.DialogHelper;
import dialog.ProgressDialogHelper;
import dialoglistener.ActivityDialogListener;
import params.DialogParams;
import util.ActivityStateChecker;
import app.charge.ViewHelpers;
import util.ApiResultHelper;
import util.HtmlTextHelper;
import loginmodel.BarcodeLoginViewModel;
import response.LoginResult;
import result.LoginActivityResultCallback;
import session.SessionHelper;
import analytics.AnalyticsTracker;
import tracking.TraceHelper;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

public class BarcodeLogin extends BaseActivity {
    /**
     * Static invocation descriptor for onCreate. It is built once in the static block and handed
     * to TraceHelper on every onCreate call.
     */
    public static Invocation.InvocationTarget onCreateInfo;

    /**
     * Holds the transition Args. It is created from the intent on a first start and restored from
     * the saved bundle after recreation, and both callback classes read it.
     */
    public BarcodeLoginViewModel viewModel;

    /**
     * Launcher returned by MemberLoginHelper, assigned anew on each onCreate together with a
     * LoginActivityResultCallback bound to this activity.
     */
    public ActivityResultLauncher<Intent> loginLauncher;

    /**
     * Binding over the root layout, the login button and the policy link. It is built only after
     * every required view has been found.
     */
    public BarcodeLoginBinding binding;

    static {
        SignatureFactory factory = new SignatureFactory(BarcodeLogin.class, "BarcodeLogin.java");
        onCreateInfo = factory.createStaticInfo(factory.createMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.cooperation.barcode.BarcodeLogin",
                "android.os.Bundle", "savedInstanceState", "void"), 56);
    }

    /**
     * Puts args under TRANSITION_PARAMETER, the key onCreate reads on a first start. It passes
     * args.requestCode so the caller can match the result in its onActivityResult.
     */
    public static void startForResult(Activity activity, BarcodeLoginViewModel.Args args) {
        Intent intent = new Intent(activity, BarcodeLogin.class);
        intent.putExtra("TRANSITION_PARAMETER", args);
        activity.startActivityForResult(intent, args.requestCode);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Records the lifecycle call before any other work, using the descriptor from the static
        // block.
        TraceHelper.traceLifecycle(SignatureFactory.createPoint(onCreateInfo, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        // Inflated without a parent, so the root itself becomes the content view later. The root
        // is cast to LinearLayout, so the layout's root must be one.
        View root = getLayoutInflater().inflate(R.layout.barcode_login, null, false);
        // 必須ビューが見つからない場合に例外メッセージへ出すID
        int missingId = R.id.button_login;
        // Required views are checked in turn, and missingId moves to the next ID before each
        // lookup, so on failure it names the first view not found. For example, if the button and
        // both explanation views exist but the policy link does not, missingId ends as the policy
        // link's ID.
        Button loginButton = (Button) AnalyticsTracker.findChildViewById(root, R.id.button_login);
        if (loginButton != null) {
            missingId = R.id.mypage_explain_area;
            // The two explanation views are only checked for presence; neither is kept in the
            // binding.
            if ((LinearLayout) AnalyticsTracker.findChildViewById(root, R.id.mypage_explain_area) != null) {
                missingId = R.id.oul_explain_text;
                if ((TextView) AnalyticsTracker.findChildViewById(root, R.id.oul_explain_text) != null) {
                    missingId = R.id.rakuten_edy_policy_link;
                    TextView policyLink = (TextView) AnalyticsTracker.findChildViewById(root, R.id.rakuten_edy_policy_link);
                    if (policyLink != null) {
                        LinearLayout layout = (LinearLayout) root;
                        this.binding = new BarcodeLoginBinding(layout, loginButton, policyLink, 0);
                        setContentView(layout);

                        // A null bundle means a first start, so Args come from the intent.
                        // Otherwise the model saved by onSaveInstanceState is reused and the
                        // intent extra is not read again.
                        if (savedInstanceState == null) {
                            BarcodeLoginViewModel.Args args = (BarcodeLoginViewModel.Args) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
                            this.viewModel = new BarcodeLoginViewModel();
                            this.viewModel.args = args;
                        } else {
                            this.viewModel = (BarcodeLoginViewModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
                        }

                        ViewHelpers.ActivityLinkTarget movementMethod = new ViewHelpers.ActivityLinkTarget(this, 0);
                        // The policy string is converted from HTML before display, and the
                        // movement method set next controls how the text handles touches.
                        binding.policyText.setText(HtmlTextHelper.fromHtml(getString(R.string.rakuten_edy_policy)));
                        binding.policyText.setMovementMethod(movementMethod);
                        loginLauncher = MemberLoginHelper.registerLoginLauncher(this, new LoginActivityResultCallback(this));

                        binding.loginButton.setOnClickListener(new ActivityClickListener(this, 2));
                        // Returning here skips the exception below, which runs only when some
                        // required view was missing.
                        return;
                    }
                }
            }
        }
        // Turns the missing ID into its resource name for the message, so the exception names the
        // exact view that was absent.
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under SAVED_KEY_MODEL, the same key onCreate reads when the activity is
        // recreated, so the Args survive recreation.
        outState.putSerializable("SAVED_KEY_MODEL", viewModel);
    }

    /**
     * 認証情報保存後のコールバック<br/>
     * Activityは WeakReference で保持しているため、取得できない場合がある
     */
    public static final class LoginCallback implements AuthManager.Callback {
        public final WeakReference<BarcodeLogin> loginRef;
        public final LoginResult result;
        public final String accountId;
        public final String secret;

        /**
         * Keeps the login response, account ID and secret so the success path can store them once
         * AuthManager reports back.
         */
        public LoginCallback(BarcodeLogin barcodeLogin, LoginResult result, String accountId, String secret) {
            this.loginRef = new WeakReference<>(barcodeLogin);
            this.result = result;
            this.accountId = accountId;
            this.secret = secret;
        }

        @Override
        public final void onLoginSuccess(String code) {
            BarcodeLogin login = loginRef.get();
            // Skips all work when the checker reports the activity unusable; login may be a
            // cleared reference by this time.
            if (ActivityStateChecker.isInactive(login)) {
                return;
            }

            // The progress dialog is dismissed first, then the login info is saved, then the
            // session is started.
            ProgressDialogHelper.dismiss(login);

            // ログイン情報保存
            MemberLoginHelper.saveLoginInfo(login, accountId, secret, null);

            // Starts the session with the access token from the kept LoginResult and the same
            // account ID that was just saved.
            SessionHelper.onLogin(login, result.getAccessToken(), accountId);
        }

        @Override
        public final void onLoginFailure() {
            BarcodeLogin login = loginRef.get();
            if (ActivityStateChecker.isInactive(login)) {
                return;
            }

            // The service ID and login info for the failure dialog come from the Args held in the
            // view model.
            BarcodeLoginViewModel.Args args = login.viewModel.args;

            DialogHelper.showDialog(login, AuthManager.createFailureDialog(login, args.serviceId, args.loginInfo));
        }
    }

    /**
     * 共通ログイン結果受けハンドラ
     */
    public static final class LoginResponseHandler implements CommonLogin.ResultListener {

        public LoginResponseHandler() {
        }

        @Override
        public final void onLoginResult(FragmentActivity activity, LoginResult response, String accountId, String secret) {
            // Nothing is done for an inactive activity, not even error dialogs.
            if (ActivityStateChecker.isInactive(activity)) {
                return;
            }

            Context appContext = activity.getApplicationContext();
            if (response.isSuccess()) {
                SessionHelper.setLoggedIn(appContext, true);
                // The cast assumes this listener only ever receives a BarcodeLogin; any other
                // activity would throw ClassCastException here.
                BarcodeLogin barcodeLoginActivity = (BarcodeLogin) activity;
                BarcodeLoginViewModel.Args args = barcodeLoginActivity.viewModel.args;

                // The logged-in flag is set before the save. AuthManager later calls the
                // LoginCallback to complete or fail the login.
                AuthManager.saveAuthInfo(activity, args.loginInfo, args.serviceId, accountId, secret, true, true, new LoginCallback(barcodeLoginActivity, response, accountId, secret));
            } else {
                // The progress dialog is dismissed only on this error path; on success it stays
                // open until LoginCallback.onLoginSuccess dismisses it.
                ProgressDialogHelper.dismiss(activity);
                // エラー処理
                switch (ApiResultHelper.getErrorAction(response)) {
                    case ERROR_DIALOG: {
                        DialogParams params = new DialogParams();
                        ApiResultHelper.setupErrorDialog(params, appContext);
                        DialogHelper.showErrorDialog(activity, params);
                        break;
                    }
                    case MOVE_TO_MAINTENANCE_SCREEN:
                        SystemErrorMaintenanceActivity.start(activity, false);
                        break;
                    case MOVE_TO_COMMON_ERROR_SCREEN:
                        // 400エラーは共通エラー画面に遷移しない
                        if (response.getHttpResponseCode() != 400) {
                            ApiResultHelper.showCommonError(activity, response);
                        }
                        break;
                    // Any other error action leaves the screen as it is, with the progress dialog
                    // already dismissed.
                    default:
                        break;
                }
            }
        }
    }

    public static final class DialogDismissListener implements ActivityDialogListener {
        @Override
        public final void onDismiss(FragmentActivity activity) {
            // Dismissing this dialog restarts the common login flow from the given activity.
            CommonLogin.start(activity);
        }
    }
}
