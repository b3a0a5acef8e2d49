/*
 * Runs the Rakuten ID password step of the initial setup. onCreate builds a RakutenIdAuthModel,
 * either from the intent's TRANSITION_PARAMETER extra or from the saved bundle. It then shows the
 * ID in the password fragment and wires the next button, which the fragment's listener enables or
 * disables. A click, throttled through the shared ClickTimer.lastClickTime, reaches performLogin;
 * this disables the button, shows a progress dialog and sends the ID and password through
 * CreditCardChargeRequester with an AuthCallback. The callback reaches the activity through a weak
 * reference, hides the dialog and re-enables the button, then opens user selection on success, or
 * shows a dialog or the error screen on failure.
 */
package jp.belvevio.edyapp.android.view.initsetting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import base.BaseActivity;

import click.ClickTimer;

import common.TraceAspect;

import params.ConfirmDialogParams;
import params.DialogParams;

import dialog.AlertDialogHelper;
import dialog.ProgressDialogHelper;

import java.lang.ref.WeakReference;

import advice.ClickAdvice;
import backpress.BackPressAspect;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.fragment.RakutenPasswordInputFragment;

import navigation.UserSelectionNavigator;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;

import app.crash.ErrorReporter;

import requester.CreditCardChargeRequester;

import requests.AuthTokenRequest;

import responses.AuthTokenResponse;

import app.initerror.ErrorType;
import app.initerror.ErrorWrapper;
import setupmodel.RakutenIdAuthModel;

import util.ApiResultHelper;
import util.ClickGuard;

/**
 * 楽天ＩＤ認証フォーム。
 */
public class InitialSettingRakutenIdAuth extends BaseActivity {

    /**
     * 画面状態の保存キー
     */
    private static final String SAVED_KEY_MODEL = "SAVED_KEY_MODEL";

    /**
     * Built once in the static block and combined with each new instance and bundle in onCreate
     * for TraceAspect.
     */
    public static Invocation.InvocationTarget onCreateJoinPoint;

    /**
     * Combined with the instance on each back press to make the join point passed to
     * BackPressAspect.
     */
    public static Invocation.InvocationTarget onBackPressedJoinPoint;

    static {
        // The method signatures are created once at class load, so each lifecycle call only adds
        // the instance and its arguments.
        SignatureFactory factory = new SignatureFactory(InitialSettingRakutenIdAuth.class, "InitialSettingRakutenIdAuth.java");
        onCreateJoinPoint = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.initsetting.InitialSettingRakutenIdAuth",
                "android.os.Bundle", "savedInstanceState", "void"), 56);
        onBackPressedJoinPoint = factory.makeStaticPart(factory.makeMethodSignature("1", "onBackPressed", "jp.belvevio.edyapp.android.view.initsetting.InitialSettingRakutenIdAuth", "",
                "", "void"), 224);
    }

    /**
     * 次へ ボタン
     */
    public Button nextButton;

    /**
     * 処理に利用するModelクラス。
     */
    public RakutenIdAuthModel authModel;

    /**
     * 楽天ID・パスワードログイン ボタン (ログイン実行)
     */
    public static final class OnClickLoginListener implements
            View.OnClickListener {
        /**
         * Shared by all listener instances; each click wraps it with the listener and the clicked
         * view for ClickAdvice.
         */
        public static Invocation.InvocationTarget onClickJoinPoint;

        /**
         * The listener holds the activity weakly, and performLogin gives up if the reference has
         * been cleared or the activity is finishing.
         */
        public final WeakReference<InitialSettingRakutenIdAuth> activityRef;

        static {
            SignatureFactory factory = new SignatureFactory(InitialSettingRakutenIdAuth.OnClickLoginListener.class, "InitialSettingRakutenIdAuth.java");
            onClickJoinPoint = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                    "jp.belvevio.edyapp.android.view.initsetting.InitialSettingRakutenIdAuth$OnClickLoginListener",
                    "android.view.View", "v", "void"), 109);
        }

        public OnClickLoginListener(InitialSettingRakutenIdAuth activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onClick(View v) {
            // The advice runs before the throttle. Everything after it is inside a try block, so
            // any Throwable from the login path is passed to ErrorReporter instead of escaping
            // onClick.
            ClickAdvice.beforeClick(SignatureFactory.makeJoinPointWithArg(onClickJoinPoint, this, this, v));
            try {
                // 連打防止
                if (ClickGuard.isClickAllowed(ClickTimer.lastClickTime)) {
                    // ClickGuard compares against the shared static timestamp, so the throttle
                    // applies to every button that uses ClickTimer, not just this one. The time is
                    // stored before the login starts.
                    ClickTimer.lastClickTime = System.currentTimeMillis();
                    performLogin(this);
                } else {
                    // A blocked click normally changes nothing.
                    long currentTimeMillis = System.currentTimeMillis();
                    // 端末時刻が巻き戻った場合は補正する
                    if (currentTimeMillis < ClickTimer.lastClickTime) {
                        // If the device clock has gone back, the stored time is pulled below now.
                        // For example, a stored 10000 and a current 4000 become 3500, so clicks
                        // are not blocked until the clock passes 10000 again.
                        ClickTimer.lastClickTime = currentTimeMillis - 500L;
                    }
                }
            } catch (Throwable e) {
                ErrorReporter.getInstance().report(e);
            }
        }

        /**
         * Runs the steps in this order: check the activity and model, disable the button, store
         * the password, show progress, then send the request. Both callback outcomes undo the
         * button and dialog steps.
         */
        public static final void performLogin(OnClickLoginListener roirl) {
            InitialSettingRakutenIdAuth activity =
                    roirl.activityRef.get();

            // If the activity is gone, nothing happens; the click has still updated lastClickTime.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // A missing model returns before the button is disabled, so the screen stays usable.
            RakutenIdAuthModel model = activity.authModel;
            if (model == null) {
                return;
            }

            // ボタンを連打不可に制御
            Button loginButton = (Button) activity
                    .findViewById(R.id.id_btn_rpw_next);
            // onSuccess and onFailure both re-enable this button.
            loginButton.setEnabled(false);

            // パスワードを取得して保持
            RakutenPasswordInputFragment roirf =
                    (RakutenPasswordInputFragment)
                    activity.getSupportFragmentManager().findFragmentById(R.id.roir_f_rpif);
            // The password read from the fragment is stored in the model, and the request below
            // reads it back from there.
            String password = roirf.getPassword();
            activity.authModel.password = password;

            // 進行中ダイアログを表示する
            ConfirmDialogParams progressParameter = new ConfirmDialogParams();
            // ApiResultHelper fills in the progress dialog parameters before the dialog is shown.
            ApiResultHelper.setupProgressDialog(progressParameter, activity);
            // onSuccess and onFailure both hide this dialog.
            ProgressDialogHelper.show(activity, progressParameter);

            // 楽天認証実行
            RakutenIdAuthModel.TransitionParameter insideModel = model.transitionParameter;
            // The request uses the application context, the rakutenId from the transition
            // parameter and the stored password; the callback gets its own weak reference to the
            // activity.
            AuthCallback callback = new AuthCallback(activity);
            CreditCardChargeRequester.request(
                    activity.getApplicationContext(), insideModel.rakutenId,
                    model.password, callback);

        }
    }

    /**
     * 楽天ID認証実行用コールバック
     */
    public static final class AuthCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        /**
         * InitialSettingRakutenIdAuth オブジェクト
         */
        public final WeakReference<InitialSettingRakutenIdAuth> activityRef;

        /**
         * コンストラクタ
         *
         * @param activity
         *          InitialSettingRakutenIdAuthのオブジェクト
         */
        public AuthCallback(InitialSettingRakutenIdAuth activity) {
            // The weak reference lets a late response find that the activity is gone instead of
            // touching a finished screen.
            this.activityRef = new WeakReference<>(activity);
        }


        /**
         * Nothing is done at request start; the progress dialog was already shown in performLogin.
         */
        @Override
        public final void onStart(Context appContext, ApiRequest request, ApiAsyncTask apiCall) {

        }

        /**
         * 認証成功時
         */
        @Override
        public final void onSuccess(ApiResponse res, Context appContext,
                                     ApiRequest request) {
            // 遷移パラメータ取得
            AuthTokenResponse response = (AuthTokenResponse) res;
            AuthTokenRequest req = (AuthTokenRequest) request;

            // If the activity is gone or finishing, the method returns before the dialog is hidden
            // or the button is re-enabled.
            InitialSettingRakutenIdAuth activity = activityRef.get();
            // Activityが生存していない場合は処理しない。
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // The dialog is hidden and the button re-enabled before navigating, so the screen is
            // usable again if the user comes back to it.
            ProgressDialogHelper.hide(activity);

            // 次へボタンを有効にする
            Button loginButton = (Button) activity
                    .findViewById(R.id.id_btn_rpw_next);
            loginButton.setEnabled(true);

            // 利用者選択画面を遷移
            RakutenIdAuthModel.TransitionParameter model = activity.authModel.transitionParameter;
            // Every value passed to UserSelectionNavigator comes from the transition parameter,
            // not from the response; memberInfo must be non-null here.
            String propartnerenckey = model.proPartnerEncKey;
            String propartnerid = model.proPartnerId;
            String rakutenid = model.rakutenId;
            String membname = model.memberName;
            String membid = model.memberInfo.memberId;
            UserSelectionNavigator.start(activity, propartnerenckey, propartnerid,
                    rakutenid, membname, membid, true, false, false);
        }

        /**
         * 認証失敗時
         */
        @Override
        public final void onFailure(ApiResponse res, Context appContext,
                ApiRequest request) {
            // 遷移パラメータ取得
            AuthTokenResponse response = (AuthTokenResponse) res;
            // The same liveness check as in onSuccess applies before any UI is touched.
            AuthTokenRequest req = (AuthTokenRequest) request;

            // 対象のActivityが終了している場合は処理を終了する。
            InitialSettingRakutenIdAuth activity = this.activityRef.get();

            // Activityが生存していない場合は処理しない。
            if (activity == null || activity.isFinishing()) {
                return;
            }

    		// The dialog and button are reset before any error branch, so every outcome leaves the
    		// form usable.
    		ProgressDialogHelper.hide(activity);

            AuthTokenResponse nbResponse =
                    response;
            // 次へボタンを有効にする
            Button loginButton = (Button) activity
                    .findViewById(R.id.id_btn_rpw_next);
            loginButton.setEnabled(true);

            // With MOVE_TO_COMMON_ERROR_SCREEN, HTTP 400 shows the password error and stays on
            // this screen, while any other code falls through to the error screen. ERROR_DIALOG
            // shows a dialog and stays. Every other action goes to the error screen.
            switch (ApiResultHelper
                    .getErrorAction(nbResponse)) {
            case MOVE_TO_COMMON_ERROR_SCREEN:
                // A null response keeps the code at 0, so it cannot match 400 and leads to the
                // error screen.
                int responseCode = 0;
                if (nbResponse != null) {
                    responseCode = nbResponse.getHttpResponseCode();
                }

                // 失敗原因が 400 エラーならパスワード入力エラーダイアログを出す
                if (responseCode == 400) {
                    DialogParams dialog = new DialogParams();
                    dialog.message = 
                            activity.getString(R.string.blDialogIdPwErrorMessage);
                    dialog.positiveLabel = activity.getString(R.string.ok_button);
                    AlertDialogHelper.show(activity, dialog);

                    // パスワード入力欄をブランクにする。
                    RakutenPasswordInputFragment roirf =
                            (RakutenPasswordInputFragment)
                            activity.getSupportFragmentManager().findFragmentById(R.id.roir_f_rpif);

                    try {
                        // A failure while clearing the password input is ignored, so the error
                        // dialog already shown stays and the method still returns.
                        roirf.passwordInput.setText("");
                    } catch (RuntimeException e) {
                        // 入力欄を空にできなくても処理を続ける
                    }
                    return;
                }
                break;
            // エラーダイアログを出す
            case ERROR_DIALOG: {
                DialogParams dialog = new DialogParams();
                ApiResultHelper.setupErrorDialog(dialog, activity);
                AlertDialogHelper.show(activity, dialog);
                return;
            }

            default :
                break;
            }

            // エラー画面へ遷移する
            InitialSettingError
                    .launch(activity, new ErrorWrapper
                            (ErrorType
                                    .ERROR_TYPE_E));
            // The error screen is started before this activity finishes, so the user lands on it
            // instead of the previous screen.
            activity.finish();
        }
    }

    /**
     * 楽天ID・パスワード入力欄ラッチ
     */
    public static final class PasswordInputListener
            implements RakutenPasswordInputFragment.Listener {

        @Override
        public final void setNextEnabled(FragmentActivity activity, boolean isVisible) {
            InitialSettingRakutenIdAuth theActivity =
                    (InitialSettingRakutenIdAuth) activity;
            // The cast assumes the fragment is hosted by this activity; the boolean directly sets
            // whether the next button is enabled.
            theActivity.nextButton.setEnabled(isVisible);
        }

    }

    /**
     * Activityが生成された直後に呼ばれる
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Tracing runs first, with savedInstanceState as the traced argument.
        TraceAspect.traceOnCreate(SignatureFactory.makeJoinPointWithArg(
                onCreateJoinPoint, this, this, savedInstanceState));

        super.onCreate(savedInstanceState);

        // レイアウトを設定
        setContentView(R.layout.redy_online_input_rpw);

        // 次へボタン
        this.nextButton = (Button) findViewById(
                R.id.id_btn_rpw_next);

        // パスワード入力欄フラグメント
        RakutenPasswordInputFragment roirf =
                (RakutenPasswordInputFragment) getSupportFragmentManager()
               .findFragmentById(R.id.roir_f_rpif);

        // 遷移パラメータ取得
        RakutenIdAuthModel.TransitionParameter transitionParameter = null;
        // A fresh start takes the transition parameter from the intent. A restore takes the whole
        // model, including any stored password, from the bundle under SAVED_KEY_MODEL.
        if (savedInstanceState == null) {
            this.authModel = new RakutenIdAuthModel();

            // 遷移パラメータを取得
            transitionParameter = (RakutenIdAuthModel.TransitionParameter) getIntent()
                    .getSerializableExtra(
                            "TRANSITION_PARAMETER");

            // モデルクラスへセット
            this.authModel.transitionParameter = transitionParameter;
        } else {
            this.authModel = (RakutenIdAuthModel) savedInstanceState
                    .getSerializable(SAVED_KEY_MODEL);
            // Both paths end with transitionParameter set, which the fragment needs next to
            // display the rakutenId.
            transitionParameter = this.authModel.transitionParameter;
        }

        // パスワード入力欄
        // 引数：楽天ID表示
        roirf.setRakutenId(transitionParameter.rakutenId);

        // 楽天ID・パスワードログイン ボタン
        this.nextButton.setOnClickListener(
                new OnClickLoginListener(InitialSettingRakutenIdAuth.this));

        // リスナー設定
        roirf.listener = new PasswordInputListener();
    }

    
    /**
     * 画面状態を保存する
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The model is saved under the same key that onCreate reads on restore.
        super.onSaveInstanceState(outState);

        // 画面状態を保存
        outState.putSerializable(SAVED_KEY_MODEL, this.authModel);
    }
    
    
    /**
     * 戻る操作では画面を閉じない
     */
    @Override
    public final void onBackPressed() {
        // Only the aspect hook runs, and super.onBackPressed is not called, so the default back
        // behavior of closing the activity does not happen here.
        BackPressAspect.beforeBackPressed(SignatureFactory.makeJoinPoint(onBackPressedJoinPoint,
                this, this));
    }
}
