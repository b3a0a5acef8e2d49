/*
 * Activity for choosing which Rakuten ID to link points with. The login button runs attemptLogin,
 * which either goes straight to the input screen or logs in through RakutenLoginHelper. After
 * login, LoginCallback asks for confirmation, RakutenIdDialogListener calls AccountLinker.link,
 * and SelectCallback opens RakutenPointComplete on success. The other-account link goes to
 * RakutenPointInput through launchInput. A RakutenIdSelectState carries the ids that every step
 * reads; it is built from the intent or restored from the bundle. While initial settings are in
 * progress, the back key leads to the top page.
 */
package jp.belvevio.edyapp.android.view.point;

import advice.ClickAdvice;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import account.AccountLinker;

import base.BaseActivity;

import click.ClickTimer;

import params.DialogParams;
import params.ConfirmDialogParams;
import jp.belvevio.edyapp.android.common.fragment.listener.DialogClickListener;

import dialogs.AlertDialogs;
import util.ProgressDialogs;
import jp.belvevio.edyapp.android.common.util.ResponseErrorHandler;

import help.HelpClickListener;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RaeGetPointAccountInfoResultBean;
import jp.belvevio.edyapp.android.view.top.TopPage;

import link.LinkLauncherHelper;

import login.RakutenLoginHelper;

import jp.belvevio.edyapp.android.common.params.ArgsMapper;

import model.PointCompleteParams;
import model.PointInputState;
import model.RakutenIdSelectState;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import toppage.TopPageParams;

import tracking.ScreenTracker;

import util.ActivityStateChecker;
import tracking.TraceHelper;
import app.charge.AppPrefs;
import app.charge.AppUtils;
import util.ClickGuard;
import dialog.DialogHelper;
import util.HtmlTextHelper;

/**
 * 楽天ポイント楽天ID選択
 */
public class RakutenPointRakutenIdSelect extends BaseActivity {

    /**
     * Invocation targets for onCreate and onBackPressed. _1 is declared further down, but this
     * static block assigns it when the class initializes.
     */
    public static Invocation.InvocationTarget ajc$jp_0;

    static {
        SignatureFactory factory = new SignatureFactory(RakutenPointRakutenIdSelect.class, "RakutenPointRakutenIdSelect.java");
        ajc$jp_0 = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.point.RakutenPointRakutenIdSelect", "android.os.Bundle", "savedInstanceState", "void"), 75);
        ajc$jp_1 = factory.createMethodExecution(factory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.point.RakutenPointRakutenIdSelect", "", "", "void"), 125);
    }

    /**
     * Screen state read by attemptLogin, launchInput, RakutenIdDialogListener and
     * createPointComplete; it is null until onCreate sets it.
     */
    public RakutenIdSelectState state;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        TraceHelper.traceOnCreate(SignatureFactory.createInvocationWithArg(ajc$jp_0, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        // The views below are looked up by id in this layout, and findViewById returns null for an
        // id that is not in it.
        setContentView(R.layout.point_bybrand_rakuten_id_select);

        // 画面状態保持用ステート生成
        if (null == savedInstanceState) {
            // 初期生成
            final RakutenIdSelectState.SelectParameter param = (RakutenIdSelectState.SelectParameter) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            // On first creation the parameter comes from the TRANSITION_PARAMETER extra, and it is
            // null if the intent has none.
            this.state = new RakutenIdSelectState();
            this.state.parameter = param;
        } else {
            // 状態復帰
            state = (RakutenIdSelectState) savedInstanceState.getSerializable("SAVE_INSTANCE_RAKUTEN_POINT_INPUT");
        }

        final TextView tvWelcome = findViewById(R.id.pris_tv_welcome);
        tvWelcome.setText(getString(R.string.SsoTxtId_welcome_new, (Object) null));
        final Button btnLogin = findViewById(R.id.pris_btn_login);
        btnLogin.setText(getString(R.string.btn_login_with_username, (Object) null));
        final TextView linkOther = findViewById(R.id.pris_link_other);
        final TextView linkHelp = findViewById(R.id.pris_link_help);

        // The login and other-account listeners hold this activity weakly; the help link uses
        // HelpClickListener.
        btnLogin.setOnClickListener(new OnClickLoginListener(this));
        linkOther.setOnClickListener(new OnClickUseOtherAccountListener(this));
        linkHelp.setOnClickListener(new HelpClickListener(RakutenPointRakutenIdSelect.this));

        // 楽天プライバシーポリシー
        final TextView tvPrivacy = findViewById(R.id.pris_tv_privacy);
        // Edyポリシー
        final TextView tvEdyPolicy = findViewById(R.id.pris_tv_edy_policy);
        // One LinkMovementMethod instance is shared so that links in both policy texts respond to
        // taps.
        final MovementMethod movement = LinkMovementMethod.getInstance();
        tvPrivacy.setMovementMethod(movement);
        tvEdyPolicy.setMovementMethod(movement);

        // The privacy string is formatted with AppUtils.getUfsPath(this) and parsed as HTML. The
        // Edy policy goes through HtmlTextHelper.formatText, as it does on the input screen.
        tvPrivacy.setText(Html.fromHtml(getString(R.string.rakutenPrivacyLink, AppUtils.getUfsPath(this))));
        tvEdyPolicy.setText(HtmlTextHelper.formatText(getString(R.string.rakuten_edy_policy)));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that onCreate reads back; RakutenPointInput uses the same key
        // string in its own bundle.
        super.onSaveInstanceState(outState);
        // 画面状態を保存
        outState.putSerializable("SAVE_INSTANCE_RAKUTEN_POINT_INPUT", this.state);
    }

    public static Invocation.InvocationTarget ajc$jp_1;

    @Override
    public final void onBackPressed() {
        Invocation joinPoint = SignatureFactory.createInvocation(ajc$jp_1, this, this);
        // Every back press is tracked first, whatever branch follows.
        ScreenTracker.getInstance().track(joinPoint);

        // 初期設定中の場合
        final AppPrefs configReader = AppPrefs.getInstance(this.getApplicationContext());
        // The preference value must be a non-null Boolean, because it is cast and unboxed here.
        if ((Boolean) AppPrefs.PrefKey.IS_WITHIN_INITIAL_SETTINGS.getManipulator().get(configReader)) {
            // During initial settings, back never does the default pop: either a confirm dialog
            // offers the top page, or the top page opens at once. Both operands call
            // isBlank(null), so which branch runs depends only on that call's result.
            if (!HtmlTextHelper.isBlank(null) && !HtmlTextHelper.isBlank(null)) {
                // トップへ戻る確認ダイアログ
                DialogParams alertConfig = new DialogParams();
                alertConfig.message = null;
                alertConfig.positiveLabel = getString(R.string.dialog_button_to_top);
                // The positive button opens the top page through ToTopDialogListener.
                alertConfig.positiveListener = new ToTopDialogListener();
                alertConfig.negativeLabel = getString(R.string.btn_close);
                AlertDialogs.showConfirm(this, alertConfig);
            } else {
                // = トップへ戻る遷移を実行し、自Activityを終了
                final TopPageParams.TopPageTransition options = new TopPageParams.TopPageTransition();
                TopPage.open(this, options, false);
                // Calling finish() after opening the top page takes this screen off the back
                // stack.
                finish();
            }

        } else {
            // = BACK遷移
            super.onBackPressed();
        }
    }

    /*
     * ■トップ遷移ダイアログクリック時ハンドラ
     */
    public static final class ToTopDialogListener implements DialogClickListener {

        @Override
        public final void onClick(FragmentActivity activity, final DialogInterface dialog, int which) {
            // The cast requires the dialog to be shown over this activity. It then does what the
            // direct branch of onBackPressed does: open the top page, then finish.
            RakutenPointRakutenIdSelect selectActivity = (RakutenPointRakutenIdSelect) activity;

            // 「トップ画面へ戻る遷移」を実行
            final TopPageParams.TopPageTransition options = new TopPageParams.TopPageTransition();
            TopPage.open(selectActivity, options, false);
            selectActivity.finish();
        }
    }

    /**
     * ログインボタンタップ時の処理
     *
     */
    public static final class OnClickLoginListener implements View.OnClickListener {
        /**
         * A weak reference, so the listener does not keep the activity alive; attemptLogin checks
         * for null before using it.
         */
        public final WeakReference<RakutenPointRakutenIdSelect> activityRef;

        public OnClickLoginListener(RakutenPointRakutenIdSelect activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Static and given the listener, it reads the activity through the weak reference. It
         * stops silently if the activity is gone or finishing, or if its state is null.
         */
        public static final void attemptLogin(final OnClickLoginListener listener) {
            final RakutenPointRakutenIdSelect activity = listener.activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            final RakutenIdSelectState state = activity.state;
            if (state == null) {
                return;
            }

            final RakutenIdSelectState.SelectParameter parameter = state.parameter;
            // parameter is read before this check but used only on the login path below. When
            // isBlank(null) is true, login is skipped and the input screen opens instead.
            if (HtmlTextHelper.isBlank(null)) {
                // 楽天ポイント入力画面へ
                launchInput(activity);
                return;
            }

            // A progress dialog the user cannot cancel covers the screen until LoginCallback hides
            // it in onConfirmRequired or onCancelled.
            final ConfirmDialogParams dialogConfig = new ConfirmDialogParams();
            DialogHelper.setup(dialogConfig, activity);
            dialogConfig.cancelable = false;
            ProgressDialogs.show(activity, dialogConfig);
            // memberId is passed before rakutenId in this call, and results arrive on a new
            // LoginCallback that holds the activity weakly.
            RakutenLoginHelper.login(
                    activity,
                    parameter.memberId,
                    parameter.rakutenId,
                    null,
                    null,
                    false,
                    true,
                    new LoginCallback(activity));

        }

        /**
         * Invocation target for this listener's onClick, passed to ClickAdvice.beforeClick on each
         * tap.
         */
        public static Invocation.InvocationTarget ajc$jp_0;

        static {
            SignatureFactory factory = new SignatureFactory(OnClickLoginListener.class, "RakutenPointRakutenIdSelect.java");
            ajc$jp_0 = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.point.RakutenPointRakutenIdSelect$OnClickLoginListener", "android.view.View", "v", "void"), 203);
        }

        // 「楽天へログイン」ボタン押下処理
        @Override
        public final void onClick(View v) {
            ClickAdvice.beforeClick(SignatureFactory.createInvocationWithArg(ajc$jp_0, this, this, v));
            try {
                // Shares ClickTimer.lastClickTime with every other guarded click in the app code
                // shown, so a tap accepted on another button changes what this guard sees.
                if (ClickGuard.check(ClickTimer.lastClickTime)) {
                    ClickTimer.lastClickTime = System.currentTimeMillis();
                    attemptLogin(this);
                } else {
                    // On a rejected tap, the stored time changes only if the clock reads earlier
                    // than it, and it is set to 500 ms before now. For example, stored 20000 and
                    // now 15000 gives 14500.
                    long now = System.currentTimeMillis();
                    if (now < ClickTimer.lastClickTime) {
                        ClickTimer.lastClickTime = now - 500;
                    }
                }
            } catch (Throwable t) {
                // Failures are recorded with recordException and not rethrown; the beforeClick
                // call above sits outside the try.
                app.crash.ErrorReporter.getInstance().recordException(t);
            }
        }
    }

    /**
     * 他の楽天IDを使う時押下処理
     *
     */
    public static final class OnClickUseOtherAccountListener implements View.OnClickListener {
        public final WeakReference<RakutenPointRakutenIdSelect> activityRef;

        public OnClickUseOtherAccountListener(RakutenPointRakutenIdSelect activity) {
            activityRef = new WeakReference<>(activity);
        }

        public static Invocation.InvocationTarget ajc$jp_0;

        static {
            SignatureFactory factory = new SignatureFactory(OnClickUseOtherAccountListener.class, "RakutenPointRakutenIdSelect.java");
            ajc$jp_0 = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.point.RakutenPointRakutenIdSelect$OnClickUseOtherAccountListener", "android.view.View", "v", "void"), 332);
        }

        // 他のアカウントを使う　ボタン押下時の処理
        @Override
        public final void onClick(View v) {
            ClickAdvice.beforeClick(SignatureFactory.createInvocationWithArg(ajc$jp_0, this, this, v));
            try {
                if (ClickGuard.check(ClickTimer.lastClickTime)) {
                    ClickTimer.lastClickTime = System.currentTimeMillis();
                    // Goes straight to the input screen without logging in, so launchInput needs a
                    // live activity whose state is non-null.
                    launchInput(activityRef.get());
                } else {
                    long now = System.currentTimeMillis();
                    if (now < ClickTimer.lastClickTime) {
                        ClickTimer.lastClickTime = now - 500;
                    }
                }
            } catch (Throwable t) {
                app.crash.ErrorReporter.getInstance().recordException(t);
            }
        }
    }

    /**
     * Builds a TransitionParameter with ArgsMapper.copy from the select parameter and then sets
     * title, so the title passed on is always isprRspName01. The activity and its state must be
     * non-null.
     */
    public static void launchInput(RakutenPointRakutenIdSelect activity) {
        final RakutenIdSelectState.SelectParameter selectParam = activity.state.parameter;
        final PointInputState.TransitionParameter param = new PointInputState.TransitionParameter();
        ArgsMapper.copy(selectParam, param);
        param.title = activity.getString(R.string.isprRspName01);
        final Intent intent = new Intent(activity, RakutenPointInput.class);
        // TRANSITION_PARAMETER is the key that RakutenPointInput.onCreate reads on first creation;
        // param.mRequestCode is the request code for the result.
        intent.putExtra("TRANSITION_PARAMETER", param);
        activity.startActivityForResult(intent, param.mRequestCode);
        // 初期設定中でなければ自Activityを終了
        final AppPrefs configReader = AppPrefs.getInstance(activity.getApplicationContext());
        // While initial settings are in progress, this screen stays open behind the input screen;
        // otherwise it finishes.
        if (!(Boolean) AppPrefs.PrefKey.IS_WITHIN_INITIAL_SETTINGS.getManipulator().get(configReader)) {
            activity.finish();
        }
    }

    /**
     * Positive button of the link confirmation dialog shown by LoginCallback; it links accountId
     * using the ids in state.
     */
    public static final class RakutenIdDialogListener implements DialogClickListener {
        public final String accountId;

        public RakutenIdDialogListener(String accountId) {
            this.accountId = accountId;
        }

        @Override
        public final void onClick(FragmentActivity activity, DialogInterface dialog, int which) {
            final RakutenPointRakutenIdSelect select = (RakutenPointRakutenIdSelect) activity;
            // The session and transaction ids are passed as null here, while the input screen
            // passes the ones from its state. Results go to a new SelectCallback.
            AccountLinker.link(
                    select,
                    select.state.parameter.rakutenId,
                    select.state.parameter.memberId,
                    null,
                    null,
                    accountId,
                    new SelectCallback(select),
                    false);
        }
    }

    /**
     * Link callback for this screen; it checks the activity for null or finishing directly instead
     * of going through ActivityStateChecker.
     */
    public static final class SelectCallback implements AccountLinker.Callback {
        public final WeakReference<RakutenPointRakutenIdSelect> selectRef;

        public SelectCallback(RakutenPointRakutenIdSelect activity) {
            this.selectRef = new WeakReference<>(activity);
        }

        @Override
        public final void onRetryRequired() {
            final RakutenPointRakutenIdSelect activity = this.selectRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // When the link asks for a retry, this shows a progress dialog the user cannot cancel.
            final ConfirmDialogParams dialogConfig = new ConfirmDialogParams();
            DialogHelper.setup(dialogConfig, activity);
            dialogConfig.cancelable = false;
            ProgressDialogs.show(activity, dialogConfig);
        }

        @Override
        public final void onNetworkError(ApiResponse error) {
            // The referenced activity is passed to the error dialog as is, and it is null once it
            // has been collected.
            ResponseErrorHandler.showErrorDialog(this.selectRef.get(), error, null, null);
        }

        @Override
        public final void onServerError(ApiResponse error) {
            ResponseErrorHandler.showErrorDialog(this.selectRef.get(), error, null, null);
        }

        @Override
        public final void onLinkSuccess(
                String rakutenId,
                String memberId,
                List<RaeGetPointAccountInfoResultBean.RdcTokenInfo> tokenInfoList,
                String rakutenAccessToken,
                String rakutenMobileAccessToken) {

            final RakutenPointRakutenIdSelect activity = this.selectRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The progress from linking is hidden first. The completion screen then opens with
            // params built from state rather than from this method's id arguments, and
            // tokenInfoList is not read.
            ProgressDialogs.hide(activity);
            // ポイント連携完了画面へ遷移
            RakutenPointComplete.start(activity, createPointComplete(activity, rakutenAccessToken, rakutenMobileAccessToken));
        }
    }

    /*
     * 「遷移先パラメータ」生成
     */
    private static PointCompleteParams.Builder createPointComplete(RakutenPointRakutenIdSelect activity, String rakutenAccessToken, String rakutenMobileAccessToken) {
        // Copies rakutenId and memberId from state.parameter along with the two tokens. The title
        // is always null here, while the input screen copies its own title.
        final PointCompleteParams.Builder params = new PointCompleteParams.Builder();
        // コピー
        final RakutenIdSelectState.SelectParameter trans = activity.state.parameter;
        params.rakutenId = trans.rakutenId;
        params.memberId = trans.memberId;

        params.title = null;

        params.pointToken = rakutenAccessToken;
        params.pointSecret = rakutenMobileAccessToken;

        return params;
    }

    /**
     * 楽天IDログインのコールバック
     */
    public static final class LoginCallback implements RakutenLoginHelper.Callback {

        /**
         * A weak reference; each callback checks ActivityStateChecker.isUnavailable before
         * touching the activity.
         */
        public final WeakReference<RakutenPointRakutenIdSelect> selectRef;

        public LoginCallback(RakutenPointRakutenIdSelect activity) {
            this.selectRef = new WeakReference<>(activity);
        }

        @Override
        public final void onConfirmRequired(final String accountId) {
            final RakutenPointRakutenIdSelect activity = this.selectRef.get();
            if (ActivityStateChecker.isUnavailable(activity)) {
                return;
            }
            // Logged with all three trailing arguments null, before the progress is hidden and the
            // dialog is shown.
            LinkLauncherHelper.logAttempt(
                    activity,
                    null,
                    null,
                    null
            );
            ProgressDialogs.hide(activity);
            DialogParams alertConfig = new DialogParams();
            alertConfig.message = activity.getString(R.string.confirm_point_link_dialog_text);
            alertConfig.positiveLabel = activity.getString(R.string.setting_button_pt);
            // accountId goes to RakutenIdDialogListener, which starts the link when the positive
            // button is tapped.
            alertConfig.positiveListener = new RakutenIdDialogListener(accountId);
            alertConfig.negativeLabel = activity.getString(R.string.edy_close_button);
            AlertDialogs.showAlert(activity, alertConfig);
        }

        /**
         * Cancelling hides the progress dialog on this screen.
         */
        @Override
        public final void onCancelled() {
            final RakutenPointRakutenIdSelect activity = this.selectRef.get();
            if (ActivityStateChecker.isUnavailable(activity)) {
                return;
            }
            // Hides the progress dialog that attemptLogin showed before starting login.
            ProgressDialogs.hide(activity);
        }
    }

}
