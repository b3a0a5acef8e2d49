/*
 * Runs the initial-setup member password step. onCreate shows the password layout, restores or
 * builds the model, hands the member ID to the embedded password fragment and wires the next
 * button, which the fragment enables or disables through NextButtonToggleListener. A tap on next
 * passes a shared click-interval guard, disables the button, copies the password into the model,
 * shows a progress dialog and calls RppUpDownApi with values from the transition parameter.
 * PasswordAuthCallback then moves on through RppNavigator on success, shows an error on failure,
 * or closes progress and clears the password.
 */
package jp.belvevio.edyapp.android.view.initsetting;

import advice.ClickAdvice;
import backpress.BackPressAspect;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.fragment.RakutenPasswordInputFragment;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;

import click.ClickTimer;
import params.ConfirmDialogParams;
import dialog.ProgressDialogHelper;
import model.PasswordAuthModel;
import rppapi.RppNavigator;
import rppapi.RppUpDownApi;
import analytics.AnalyticsTracker;
import tracking.TraceHelper;
import util.ApiResultHelper;
import util.ClickGuard;
import charge.ChargeLimits;

/**
 * 初期設定 会員パスワード認証
 * <p>
 * ◇使用Fragment
 * RakutenPasswordInputFragment
 */
public class RppMobileChangeRakutenIdAuth4InitSet extends androidx.appcompat.app.AppCompatActivity {

    /**
     * onCreate のジョインポイント情報
     */
    public static Invocation.InvocationTarget onCreateStaticPart;
    /**
     * onBackPressed のジョインポイント情報
     */
    public static Invocation.InvocationTarget onBackPressedStaticPart;
    /**
     * Activityのデータ
     */
    public PasswordAuthModel model;
    /**
     * 次へボタン
     */
    public Button nextButton;

    static {
        // The descriptors for onCreate and onBackPressed are built once, at class load, and reused
        // on every call.
        SignatureFactory factory = new SignatureFactory(RppMobileChangeRakutenIdAuth4InitSet.class, "RppMobileChangeRakutenIdAuth4InitSet.java");
        onCreateStaticPart = factory.createMethodExecution(factory.parseMethod("4", "onCreate",
                "jp.belvevio.edyapp.android.view.initsetting.RppMobileChangeRakutenIdAuth4InitSet",
                "android.os.Bundle", "savedInstanceState", "void"), 49);
        onBackPressedStaticPart = factory.createMethodExecution(factory.parseMethod("1", "onBackPressed",
                "jp.belvevio.edyapp.android.view.initsetting.RppMobileChangeRakutenIdAuth4InitSet", "", "", "void"), 137);
    }

    /**
     * 戻るキーは無効（super を呼ばない）
     */
    @Override
    public final void onBackPressed() {
        // The back key reaches only BackPressAspect, so the activity is not finished by this
        // method.
        BackPressAspect.beforeBackPressed(SignatureFactory.createInvocation(onBackPressedStaticPart, this, this));
    }

    /**
     * onCreate起動
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        TraceHelper.traceOnCreate(SignatureFactory.createInvocationWithArg(onCreateStaticPart, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        // パスワード入力画面の計測
        AnalyticsTracker.trackState(null, "[Android_app]initialset:input:pw", null);
        // layout生成
        setContentView(R.layout.redy_online_input_rpw);
        // ボタン取得
        nextButton = (Button) findViewById(R.id.id_btn_rpw_next);
        // This lookup comes after setContentView, which inflates the layout that the fragment ID
        // refers to.
        RakutenPasswordInputFragment inputFragment =
                (RakutenPasswordInputFragment) getSupportFragmentManager().findFragmentById(R.id.roir_f_rpif);

        PasswordAuthModel.TransitionParameter transitionParam;
        // On restore, the transition parameter comes from the saved model rather than the intent.
        // Either way, transitionParam ends up as model.transitionParameter.
        if (savedInstanceState == null) {
            // 画面遷移初回
            model = new PasswordAuthModel();
            transitionParam = (PasswordAuthModel.TransitionParameter) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            model.transitionParameter = transitionParam;
        } else {
            // 画面内遷移
            model = (PasswordAuthModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
            transitionParam = model.transitionParameter;
        }
        // Needs a non-null transition parameter from either source. Its memberId is handed to the
        // fragment.
        inputFragment.setRakutenId(transitionParam.memberId);
        // 次へボタンに遷移用のクリックリスナー登録
        nextButton.setOnClickListener(new RppMobileChangeRakutenIdAuth4InitSet.OnClickRppUpDownListener(this));
        // 次へボタン活性切替のリスナーを登録
        inputFragment.listener = new NextButtonToggleListener();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // SAVED_KEY_MODEL must match the key read in onCreate on restore.
        super.onSaveInstanceState(outState);

        // 画面画面内遷移用のモデル用意
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }

    /**
     * RakutenPasswordInputFragment用のリスナー
     * 次へボタンの活性／非活性を切り替える際に使用
     */
    public static final class NextButtonToggleListener implements RakutenPasswordInputFragment.Listener {

        @Override
        public final void setNextEnabled(FragmentActivity fragmentActivity, boolean enabled) {
            // The fragment passes its host activity, which is cast back to this screen to reach
            // nextButton. onCreate sets nextButton before this listener is attached.
            RppMobileChangeRakutenIdAuth4InitSet activity = (RppMobileChangeRakutenIdAuth4InitSet) fragmentActivity;
            activity.nextButton.setEnabled(enabled);
        }
    }

    /**
     * パスワード認証APIのコールバック
     */
    public static final class PasswordAuthCallback implements RppUpDownApi.Callback {
        /**
         * WeakReference
         */
        public final WeakReference<RppMobileChangeRakutenIdAuth4InitSet> activity;

        /**
         * コンストラクタ
         *
         * @param activity RppMobileChangeRakutenIdAuth4InitSet
         */
        public PasswordAuthCallback(RppMobileChangeRakutenIdAuth4InitSet activity) {
            // Held weakly so a pending request does not keep a closed screen alive. Each handler
            // returns quietly if the activity is gone or finishing.
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public final void onAuthSuccess(EdyOnlineShowResultBean response) {
            RppMobileChangeRakutenIdAuth4InitSet activity = this.activity.get();
            if (activity == null) {
                return;
            }

            // Activity の finish 確認
            if (!activity.isFinishing()) {
                // 次画面へ遷移
                PasswordAuthModel.TransitionParameter transitionParam = activity.model.transitionParameter;

                // Every argument except the two trailing booleans comes from the transition
                // parameter. serviceSetting must be non-null for settingValue to be read, and the
                // booleans are passed as given.
                RppNavigator.startResult(
                        activity,
                        transitionParam.idm,
                        transitionParam.cardNo,
                        transitionParam.memberId,
                        transitionParam.linkType,
                        transitionParam.serviceSetting.settingValue,
                        transitionParam.transitionSource,
                        false,
                        true);
            }
        }

        @Override
        public final void onAuthError(int errorCode) {

            RppMobileChangeRakutenIdAuth4InitSet activity = this.activity.get();
            if (activity == null) {
                return;
            }

            // Activity の finish 確認
            if (!activity.isFinishing()) {
                // Passes the API error code on together with the progress dismissal; the false
                // flag is passed as given.
                ProgressDialogHelper.dismissWithError(false, activity, errorCode);
            }
        }

        @Override
        public final void clearPassword() {
            RppMobileChangeRakutenIdAuth4InitSet activity = this.activity.get();
            if (activity == null) {
                return;
            }

            // Activity の finish 確認
            if (!activity.isFinishing()) {
                // ローディング終了
                ProgressDialogHelper.dismiss(activity);
                // フラグメント取得
                RakutenPasswordInputFragment inputFragment =
                        (RakutenPasswordInputFragment) activity.getSupportFragmentManager().findFragmentById(R.id.roir_f_rpif);

                // The model's copy is cleared first, so the model holds no password even if
                // clearing the field fails.
                activity.model.password = "";
                // Clearing the input field comes last. Any runtime failure, such as a null
                // fragment or field, is ignored, so the dialog stays dismissed and the model stays
                // cleared.
                try {
                    inputFragment.passwordInput.setText("");
                } catch (RuntimeException e) {
                    // 入力欄のクリアに失敗しても処理を続ける
                }
            }
        }
    }

    /**
     * 入力のイベントハンドラ
     */
    public static final class OnClickRppUpDownListener implements View.OnClickListener {
        /**
         * onClick のジョインポイント情報
         */
        public static Invocation.InvocationTarget onClickStaticPart;
        /**
         * 画面インスタンス
         */
        public final WeakReference<RppMobileChangeRakutenIdAuth4InitSet> activity;

        static {
            // Built once, at class load, for the click handler; each onClick wraps its arguments
            // with it for ClickAdvice.
            SignatureFactory factory = new SignatureFactory(RppMobileChangeRakutenIdAuth4InitSet.OnClickRppUpDownListener.class,
                    "RppMobileChangeRakutenIdAuth4InitSet.java");
            onClickStaticPart = factory.createMethodExecution(factory.parseMethod("1", "onClick",
                    "jp.belvevio.edyapp.android.view.initsetting.RppMobileChangeRakutenIdAuth4InitSet$OnClickRppUpDownListener",
                    "android.view.View", "v", "void"), 103);
        }

        /**
         * コンストラクタ
         *
         * @param activity RppMobileChangeRakutenIdAuth4InitSet
         */
        public OnClickRppUpDownListener(RppMobileChangeRakutenIdAuth4InitSet activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public final void onClick(View v) {
            // ClickAdvice runs before the guard, so it sees every tap, including those the guard
            // rejects.
            ClickAdvice.beforeClick(SignatureFactory.createInvocationWithArg(onClickStaticPart, this, this, v));
            try {
                // ClickTimer.lastClickTime is static, so it is shared by every listener instance
                // and by any other code that uses ClickTimer. An allowed tap records the current
                // time there before submitting.
                if (ClickGuard.isClickAllowed(ClickTimer.lastClickTime)) {
                    ClickTimer.lastClickTime = System.currentTimeMillis();
                    submitPassword(this);
                } else {
                    long nowTime = System.currentTimeMillis();
                    // If the clock moved back past the stored time, the stored time is reset to
                    // 500 ms before now so it no longer lies in the future. For example, stored
                    // 10000 and now 9000 gives 8500.
                    if (nowTime < ClickTimer.lastClickTime) {
                        ClickTimer.lastClickTime = nowTime - 500L;
                    }
                }
            } catch (Throwable e) {
                app.crash.ErrorReporter.getInstance().recordException(e);
            }
        }

        /**
         * Static and given the listener, so it reaches the activity only through the weak
         * reference. It does nothing when the activity is gone, finishing, or has no model.
         */
        public static final void submitPassword(OnClickRppUpDownListener onClickListener) {
            RppMobileChangeRakutenIdAuth4InitSet activity = onClickListener.activity.get();
            if (activity == null) {
                return;
            }

            // Activity の finish 確認
            if (!activity.isFinishing()) {
                PasswordAuthModel activityModel = activity.model;

                // モデルチェック
                if (activityModel == null) {
                    // 想定外の動作
                    return;
                }

                // 次へボタンを非活性状態にする
                ((Button) activity.findViewById(R.id.id_btn_rpw_next)).setEnabled(false);

                // The fragment is looked up again here rather than kept in a field, so the
                // instance attached after a recreation is the one read.
                FragmentManager fragmentManager = activity.getSupportFragmentManager();

                // RakutenPasswordInputFragment 取得
                RakutenPasswordInputFragment inputFragment =
                        (RakutenPasswordInputFragment) fragmentManager.findFragmentById(R.id.roir_f_rpif);

                // パスワード取得
                String password = inputFragment.getPassword();
                // The password is written to the model before the call, and the same model object
                // supplies it to the API below.
                activity.model.password = password;

                PasswordAuthModel.TransitionParameter transitionParam = activityModel.transitionParameter;

                // ローディング開始
                ConfirmDialogParams progressDialogModel = new ConfirmDialogParams();
                ApiResultHelper.setupProgressDialog(progressDialogModel, activity);
                ProgressDialogHelper.show(activity, progressDialogModel);
                // API呼び出し
                ChargeLimits chargeMaximumRequestVO = new ChargeLimits();
                // The charge limits are copied from the transition parameter into a request object
                // that is sent with the call.
                chargeMaximumRequestVO.setChargeMaximum(transitionParam.chargeMaximum);
                chargeMaximumRequestVO.setMaximum(transitionParam.maximum);
                // The call always uses Direction.DOWN and an empty string in the slot before
                // memberId. Results arrive in a new PasswordAuthCallback that holds the activity
                // weakly.
                RppUpDownApi.call(
                        activity,
                        new PasswordAuthCallback(activity),
                        transitionParam.idm,
                        transitionParam.cardNo,
                        RppUpDownInput.Direction.DOWN,
                        transitionParam.serviceCode,
                        "",
                        transitionParam.memberId,
                        activityModel.password,
                        transitionParam.requestType,
                        transitionParam.requestOption,
                        chargeMaximumRequestVO);
            }
        }
    }
}
