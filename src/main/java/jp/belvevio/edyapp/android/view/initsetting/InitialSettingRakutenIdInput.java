/*
 * Shows the initial-setup member ID input screen: it inflates the layout, checks that each
 * required child view exists, binds them, and restores or builds the screen model. It then wires
 * the policy link, the no-login link and the login button. The model holds the transition
 * parameter from the intent extra TRANSITION_PARAMETER, plus the login ID and login data, and it
 * is saved and restored under one bundle key. When a token request succeeds, AuthCallbackHandler
 * saves the login, builds an IssueProcessModel parameter carrying the token and starts
 * IssueProcessWait. On failure it picks an error display, and the skip and back dialog listeners
 * log the user's choice.
 */
package jp.belvevio.edyapp.android.view.initsetting;

import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import jp.belvevio.edyapp.R;
import app.charge.ErrorHandler;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import auth.TokenResult;
import clicklistener.ActivityClickListener;
import params.DialogParams;
import data.TokenInfo;
import databinding.LoginInputBinding;
import dialog.AlertDialogHelper;
import dialog.ProgressDialogHelper;
import dialoglistener.DialogButtonListener;
import login.MemberLoginHelper;
import loginflow.LoginResultCallback;
import nonissue.NonIssueViewModel;
import model.IssueProcessModel;
import model.LoginInputModel;
import requests.AuthTokenRequest;
import responses.AuthTokenResponse;
import analytics.AnalyticsTracker;
import tracking.TraceHelper;
import transition.BaseTransitionParameter;
import util.ApiResultHelper;
import app.charge.ViewHelpers;
import util.HtmlTextHelper;

/**
 * 初期設定 会員ID入力画面    [Android_app]initialset:login
 */
public class InitialSettingRakutenIdInput extends androidx.appcompat.app.AppCompatActivity {
    /**
     * onCreate のジョインポイント情報
     */
    public static Invocation.InvocationTarget onCreateStaticPart;
    /**
     * バインディング
     */
    public LoginInputBinding binding;
    /**
     * このActivityのデータ
     */
    public LoginInputModel model;
    /**
     * 結果受け取り用ランチャー
     */
    public ActivityResultLauncher<Intent> issueLauncher;

    static {
        // Builds the invocation descriptor for onCreate once, at class load. onCreate wraps it
        // with its arguments on every call. The strings describe onCreate's signature, and the
        // numeric arguments are passed through as given.
        SignatureFactory factory = new SignatureFactory(InitialSettingRakutenIdInput.class, "InitialSettingRakutenIdInput.java");
        onCreateStaticPart = factory.createMethodExecution(factory.parseMethod("4", "onCreate",
                "jp.belvevio.edyapp.android.view.initsetting.InitialSettingRakutenIdInput",
                "android.os.Bundle", "savedInstanceState", "void"), 77);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Tracing runs before super.onCreate, so it sees each creation, including a recreation
        // with a saved state.
        TraceHelper.traceOnCreate(SignatureFactory.createInvocationWithArg(onCreateStaticPart, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        // The provider is scoped to this activity, so a recreated activity gets the same
        // NonIssueViewModel, and the same esq value for the state tracking below.
        ViewModelProvider provider = new ViewModelProvider(this);
        String esqStr = provider.get(NonIssueViewModel.class).getConfig().getPatternNameForAbTest();
        HashMap paramsMap = new HashMap<>();
        paramsMap.put("esq", esqStr);
        // The state is logged on every onCreate, so a rotation or other recreation logs it again.
        // The map carries only the esq key.
        AnalyticsTracker.trackState(null, "[Android_app]initialset:login", paramsMap);

        // layout生成
        View view = getLayoutInflater().inflate(R.layout.initial_setting_rakuten_id_input, null, false);
        // 見つからなかったビューのID
        int missingId = R.id.button_login;
        // Each required view is looked up in turn, and missingId is set to the ID about to be
        // checked. When a lookup returns null, the exception below names that view. For example,
        // if link_not_login is absent, missingId is still R.id.link_not_login when the nesting
        // falls through.
        Button buttonLogin = (Button) AnalyticsTracker.findChildViewById(view, R.id.button_login);
        if (buttonLogin != null) {
            missingId = R.id.link_not_login;
            TextView linkNotLogin = (TextView) AnalyticsTracker.findChildViewById(view, R.id.link_not_login);
            if (linkNotLogin != null) {
                missingId = R.id.mypage_explain_area;
                // The explain area and the explain text are only checked for presence; they are
                // not kept in the binding.
                if ((LinearLayout) AnalyticsTracker.findChildViewById(view, R.id.mypage_explain_area) != null) {
                    missingId = R.id.oul_explain_text;
                    if ((TextView) AnalyticsTracker.findChildViewById(view, R.id.oul_explain_text) != null) {
                        missingId = R.id.rakuten_edy_policy_link;
                        TextView policyLink =
                                (TextView) AnalyticsTracker.findChildViewById(view, R.id.rakuten_edy_policy_link);
                        if (policyLink != null) {
                            // The layout root is cast to LinearLayout, so the layout's top element
                            // must be one.
                            LinearLayout rootLayout = (LinearLayout) view;
                            binding = new LoginInputBinding(rootLayout, buttonLogin, linkNotLogin, policyLink);
                            setContentView(rootLayout);

                            // A fresh start builds a new model around the intent extra. A restart
                            // takes the whole model from the bundle, so the extra is not read
                            // again.
                            if (savedInstanceState == null) {
                                LoginInputModel.TransitionParameter transitionPrm =
                                        (LoginInputModel.TransitionParameter) getIntent()
                                                .getSerializableExtra("TRANSITION_PARAMETER");
                                model = new LoginInputModel();
                                // The token success handler and the skip listener read commonData
                                // from this parameter. If the extra was absent, it is null here.
                                model.transitionParameter = transitionPrm;
                            } else {
                                // 画面復帰のとき
                                model = (LoginInputModel) savedInstanceState
                                        .getSerializable("SAVE_INSTANCE_INITIAL_SETTING_RAKUTEN_ID_INPUT");
                            }

                            // ポリシーリンク用
                            ViewHelpers.ActivityLinkTarget linkSelectListener =
                                    new ViewHelpers.ActivityLinkTarget(this, 0);
                            // The policy string is parsed as HTML, and the movement method set
                            // next lets its links respond to taps.
                            binding.policyLink.setText(HtmlTextHelper.fromHtml(getString(R.string.rakuten_edy_policy)));
                            binding.policyLink.setMovementMethod(linkSelectListener);

                            // ログインしないリンクをクリックしたとき
                            binding.linkNotLogin.setOnClickListener(new NotLoginClickListener(this, this));

                            // ランチャー生成
                            issueLauncher = MemberLoginHelper.registerLoginLauncher(this, new LoginResultCallback(this));

                            // ログインボタンをクリックしたとき
                            binding.buttonLogin.setOnClickListener(new ActivityClickListener(this, 4));
                            // Returning here is the only way out of onCreate that avoids the
                            // exception below.
                            return;
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. getResourceName turns the ID into its
        // resource name for the message.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate on restore. The model is stored as a
        // Serializable, so everything it holds must be serializable too.
        outState.putSerializable("SAVE_INSTANCE_INITIAL_SETTING_RAKUTEN_ID_INPUT", model);
    }

    /**
     * トークン取得APIのコールバック
     */
    public static final class AuthCallbackHandler implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        /**
         * WeakReference
         */
        public final WeakReference<InitialSettingRakutenIdInput> activity;

        /**
         * コンストラクタ
         *
         * @param activity InitialSettingRakutenIdInput
         */
        public AuthCallbackHandler(InitialSettingRakutenIdInput activity) {
            // Held weakly so a pending request does not keep a closed screen alive. Both handlers
            // return quietly once the activity has been collected.
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public final void onStart(Context context, ApiRequest apiRequest, ApiAsyncTask api) {
            AuthTokenRequest apiRequestVo = (AuthTokenRequest) apiRequest;
        }

        @Override
        public final void onSuccess(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {

            // Both casts assume this callback is used only with the token request and response
            // types; any other type raises ClassCastException.
            TokenResult apiResponseVo = (AuthTokenResponse) apiResponse;
            AuthTokenRequest apiRequestVo = (AuthTokenRequest) apiRequest;
            InitialSettingRakutenIdInput activity = this.activity.get();
            if (activity == null) {
                return;
            }

            // Activity の finish 確認
            if (!activity.isFinishing()) {
                // ローディング終了
                ProgressDialogHelper.dismiss(activity);
                // The login ID and data saved here are read from the model. The empty callback
                // ignores the outcome of the save.
                MemberLoginHelper.saveLoginInfo(
                        activity.getApplicationContext(), activity.model.loginId, activity.model.loginData,
                        new EmptyLoginCallback());
                // The token pairs the access and refresh tokens with the expiry from the response,
                // and it travels to the next screen inside the transition parameter.
                TokenInfo token = new TokenInfo(apiResponseVo.getAccessToken(), apiResponseVo.getRefreshToken(), apiResponseVo.getExpiresIn());
                BaseTransitionParameter historyModel = activity.model.transitionParameter;
                IssueProcessModel.TransitionParameter transitionParam = new IssueProcessModel.TransitionParameter();
                transitionParam.commonData = historyModel.commonData;
                // Request code 500 is stored in the parameter and also passed to
                // startActivityForResult, so the returning result carries the same code.
                transitionParam.requestCode = 500;
                transitionParam.loggedIn = true;
                transitionParam.optionFlag = false;
                transitionParam.loginId = activity.model.loginId;
                transitionParam.loginData = activity.model.loginData;
                transitionParam.token = token;
                Intent intent = new Intent(activity, IssueProcessWait.class);
                intent.putExtra("TRANSITION_PARAMETER", transitionParam);
                activity.startActivityForResult(intent, transitionParam.requestCode);
            }
        }

        @Override
        public final void onFailure(ApiResponse apiResponse, Context context, ApiRequest apiRequest) {

            ApiResponse apiResponseVo = (AuthTokenResponse) apiResponse;
            AuthTokenRequest apiRequestVo = (AuthTokenRequest) apiRequest;
            InitialSettingRakutenIdInput activity = this.activity.get();
            if (activity == null) {
                return;
            }

            // Activity の finish 確認
            if (!activity.isFinishing()) {
                // ローディング終了
                ProgressDialogHelper.dismiss(activity);
                // Every branch runs after the progress dialog is dismissed. Any error action not
                // listed here shows nothing.
                switch (ApiResultHelper.getErrorAction(apiResponseVo)) {
                    case ERROR_DIALOG: {
                        // エラーダイアログ表示
                        DialogParams alertDialogModel = new DialogParams();
                        ApiResultHelper.setupErrorDialog(alertDialogModel, activity);
                        AlertDialogHelper.show(activity, alertDialogModel);
                        break;
                    }
                    // A null response or an HTTP 400 leaves the screen as it is once the progress
                    // dialog closes. For example, a 503 mapped to this action opens the common
                    // error screen.
                    case MOVE_TO_COMMON_ERROR_SCREEN:
                        // HTTP 400 のときは共通エラー画面に遷移しない
                        if (apiResponseVo != null && apiResponseVo.getHttpResponseCode() != 400) {
                            ApiResultHelper.showCommonError(activity, apiResponseVo);
                        }
                        break;
                    case MOVE_TO_MAINTENANCE_SCREEN:
                        ErrorHandler.moveToMaintenanceScreen(activity, ErrorHandler.ErrorAction.MOVE_TO_MAINTENANCE_SCREEN);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * ログイン結果コールバック（処理なし）
     */
    public static final class EmptyLoginCallback implements MemberLoginHelper.LoginCallback {

        /**
         * Both methods are empty, so the outcome of saving login info does not change this
         * screen's flow.
         */
        @Override
        public final void onLoginFailure() {

        }

        @Override
        public final void onSuccess() {

        }
    }

    // スキップダイアログリスナー
    public static final class SkipDialogListener implements DialogButtonListener {

        @Override
        public final void onButtonClicked(FragmentActivity fragmentActivity, DialogInterface dialogInterface) {

            // The action is logged before the finishing check, so a tap is counted even when no
            // screen follows.
            AnalyticsTracker.trackAction("[Android_app]initialset:attention:loginskip", "initialset_loginskip_skip");
            // Assumes the dialog was shown from this activity; the cast fails otherwise.
            InitialSettingRakutenIdInput activity = (InitialSettingRakutenIdInput) fragmentActivity;

            // Activity の finish 確認
            if (!activity.isFinishing()) {
                // 発行処理待ち画面に遷移
                BaseTransitionParameter historyModel = activity.model.transitionParameter;
                IssueProcessModel.TransitionParameter transitionParam = new IssueProcessModel.TransitionParameter();
                transitionParam.commonData = historyModel.commonData;
                transitionParam.requestCode = 500;
                // Unlike the login path, only commonData, the request code and loggedIn=false are
                // set. No login ID, login data or token is passed.
                transitionParam.loggedIn = false;
                Intent intent = new Intent(fragmentActivity, IssueProcessWait.class);
                intent.putExtra("TRANSITION_PARAMETER", transitionParam);
                fragmentActivity.startActivityForResult(intent, transitionParam.requestCode);
            }
        }
    }

    // 後戻りダイアログリスナー
    public static final class BackDialogListener implements DialogButtonListener {

        @Override
        public final void onButtonClicked(FragmentActivity fragmentActivity, DialogInterface dialogInterface) {

            AnalyticsTracker.trackAction("[Android_app]initialset:attention:loginskip", "initialset_loginskip_back");
            // Only logs the choice and closes the dialog, so the user stays on this screen.
            dialogInterface.dismiss();
        }
    }
}
