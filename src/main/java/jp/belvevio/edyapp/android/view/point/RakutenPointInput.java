/*
 * Activity for the Rakuten point input screen. It inflates its layout, stops with an exception if
 * a required view is missing, and keeps a PointInputState that it either builds from the intent or
 * restores from the instance-state bundle. The login button goes through a launcher whose result
 * reaches LoginResultCallback. LinkCallback turns a login that needs confirmation into a dialog;
 * that dialog's ConfirmDialogListener calls AccountLinker.link with ids from transitionState.
 * InputCallback then shows progress, shows errors, or on success opens RakutenPointComplete with
 * params from createPointComplete.
 */
package jp.belvevio.edyapp.android.view.point;

import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import com.google.protobuf.n0_2;

import account.AccountLinker;

import base.BaseActivity;

import params.DialogParams;
import params.ConfirmDialogParams;
import jp.belvevio.edyapp.android.common.fragment.listener.DialogClickListener;

import dialogs.AlertDialogs;
import util.ProgressDialogs;
import jp.belvevio.edyapp.android.common.util.ResponseErrorHandler;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.RaeGetPointAccountInfoResultBean;

import launch.LaunchClickListener;

import layoutbinding.RakutenPointInputBinding;

import link.LinkLauncherHelper;

import login.RakutenLoginHelper;

import model.PointCompleteParams;
import model.PointInputState;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import util.ActivityStateChecker;
import tracking.TraceHelper;
import app.charge.ViewHelpers;
import dialog.DialogHelper;
import util.HtmlTextHelper;

/**
 * 楽天ポイント入力画面
 */
public class RakutenPointInput extends BaseActivity {

    /**
     * Invocation target for onCreate, built once in the static block and passed to
     * TraceHelper.traceOnCreate on every onCreate.
     */
    public static Invocation.InvocationTarget ajc$jp_0;

    static {
        SignatureFactory factory = new SignatureFactory(RakutenPointInput.class, "RakutenPointInput.java");
        ajc$jp_0 = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.point.RakutenPointInput", "android.os.Bundle", "savedInstanceState", "void"), 65);
    }

    /**
     * Set in onCreate only after every required view is found; it holds the root, the login button
     * and the policy link.
     */
    public RakutenPointInputBinding binding;
    /**
     * Screen state, built from the intent on first creation and otherwise restored from the
     * bundle. The callbacks, the dialog listener and createPointComplete read its parameter and
     * ids, so it must be set before any of them runs.
     */
    public PointInputState transitionState;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        TraceHelper.traceOnCreate(SignatureFactory.createInvocationWithArg(ajc$jp_0, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        // Inflated without a parent. The root is later cast to LinearLayout, so the layout's top
        // element must be one or the cast throws ClassCastException.
        final View contentView = getLayoutInflater().inflate(R.layout.point_bybrand_rakuten, null, false);
        // 必須Viewの存在チェック。見つからないViewのIDを保持する
        int missingId = R.id.button_login;
        // missingId always names the view being checked at this step, so when any result is null
        // the throw below reports that view. For example, if the login button is found but
        // mypage_explain_area is not, the message ends with mypage_explain_area's resource name.
        Button loginButton = (Button) n0_2.b(contentView, R.id.button_login);
        if (loginButton != null) {
            missingId = R.id.mypage_explain_area;
            // These two views are only checked for presence; they are not kept in the binding.
            if ((LinearLayout) n0_2.b(contentView, R.id.mypage_explain_area) != null) {
                missingId = R.id.oul_explain_text;
                if ((TextView) n0_2.b(contentView, R.id.oul_explain_text) != null) {
                    missingId = R.id.rakuten_edy_policy_link;
                    TextView policyLink = (TextView) n0_2.b(contentView, R.id.rakuten_edy_policy_link);
                    if (policyLink != null) {
                        LinearLayout root = (LinearLayout) contentView;
                        this.binding = new RakutenPointInputBinding(root, loginButton, policyLink, 1);
                        setContentView(root);

                        // 画面状態保持用ステート生成
                        if (null == savedInstanceState) {
                            // 初期生成
                            final PointInputState.TransitionParameter transitionParam = (PointInputState.TransitionParameter) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
                            // On first creation the parameter comes from the TRANSITION_PARAMETER
                            // extra, and it is null if the intent has none.
                            transitionState = new PointInputState();
                            transitionState.parameter = transitionParam;
                        } else {
                            // 状態復帰
                            transitionState = (PointInputState) savedInstanceState.getSerializable("SAVE_INSTANCE_RAKUTEN_POINT_INPUT");
                        }


                        // リンク文言設定
                        final ViewHelpers.ActivityLinkTarget rakutenPolicyLinkMovement = new ViewHelpers.ActivityLinkTarget(this, 0);
                        // The string is formatted as HTML and given rakutenPolicyLinkMovement as
                        // its movement method, so its link responds to taps.
                        binding.policyLink.setText(HtmlTextHelper.formatText(getString(R.string.rakuten_edy_policy)));
                        binding.policyLink.setMovementMethod(rakutenPolicyLinkMovement);

                        // ランチャー生成
                        final ActivityResultLauncher<Intent> launcher = LinkLauncherHelper.createLauncher(this, new LoginResultCallback(this));
                        // The launcher is built once here during onCreate, and every tap on the
                        // login button goes through LaunchClickListener with it.
                        binding.loginButton.setOnClickListener(new LaunchClickListener(this, launcher, 1));
                        // The success path returns here; reaching the throw below means some
                        // lookup returned null.
                        return;
                    }
                }
            }
        }
        String resourceName = contentView.getResources().getResourceName(missingId);
        // Creation ends with a NullPointerException that carries the missing view's resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The key written here matches the one onCreate reads on restore. Changing one without the
        // other loses the state when the activity is recreated.
        super.onSaveInstanceState(outState);
        // 画面状態を保存
        outState.putSerializable("SAVE_INSTANCE_RAKUTEN_POINT_INPUT", this.transitionState);
    }

    public static final class InputCallback implements AccountLinker.Callback {
        /**
         * A weak reference, so a pending link call does not keep the activity alive; get() returns
         * null once the activity is collected.
         */
        public final WeakReference<RakutenPointInput> inputRef;

        public InputCallback(RakutenPointInput activity) {
            inputRef = new WeakReference<>(activity);
        }

        @Override
        public final void onRetryRequired() {
            final RakutenPointInput activity = inputRef.get();
            // Returns without showing anything when isUnavailable reports the activity as gone or
            // unusable.
            if (ActivityStateChecker.isUnavailable(activity)) {
                return;
            }
            // Shows a progress dialog that the user cannot cancel, set up by DialogHelper for this
            // activity.
            ConfirmDialogParams dialogConfig = new ConfirmDialogParams();
            DialogHelper.setup(dialogConfig, activity);
            dialogConfig.cancelable = false;
            ProgressDialogs.show(activity, dialogConfig);
        }

        @Override
        public final void onNetworkError(ApiResponse error) {
            // The referenced activity is passed to the error dialog as is, and it is null once it
            // has been collected.
            ResponseErrorHandler.showErrorDialog(inputRef.get(), error, null, null);
        }

        @Override
        public final void onServerError(ApiResponse error) {
            ResponseErrorHandler.showErrorDialog(inputRef.get(), error, null, null);
        }

        @Override
        public final void onLinkSuccess(
                String rakutenId,
                String memberId,
                List<RaeGetPointAccountInfoResultBean.RdcTokenInfo> tokenInfoList,
                String rakutenAccessToken,
                String rakutenMobileAccessToken) {
            final RakutenPointInput activity = this.inputRef.get();
            if (ActivityStateChecker.isUnavailable(activity)) {
                return;
            }
            // The progress shown during linking is hidden before the completion screen is started.
            // The ids and title passed on come from transitionState, not from this method's
            // arguments, and tokenInfoList is not read.
            ProgressDialogs.hide(activity);

            /*
             * ポイント連携完了画面へ遷移
             */
            RakutenPointComplete.start(activity, createPointComplete(activity, rakutenAccessToken, rakutenMobileAccessToken));
        }
    }

    /*
     * 「遷移先パラメータ」生成
     */
    private static PointCompleteParams.Builder createPointComplete(RakutenPointInput activity, String rakutenAccessToken, String rakutenMobileAccessToken) {
        // rakutenId, memberId and title are copied from transitionState.parameter, so that
        // parameter must be non-null. The two tokens become pointToken and pointSecret.
        final PointCompleteParams.Builder params = new PointCompleteParams.Builder();
        final PointInputState.TransitionParameter trans = activity.transitionState.parameter;
        // Copy state
        params.rakutenId = trans.rakutenId;
        params.memberId = trans.memberId;

        params.title = trans.title;

        params.pointToken = rakutenAccessToken;
        params.pointSecret = rakutenMobileAccessToken;

        return params;
    }

    public static final class ConfirmDialogListener implements DialogClickListener {
        public final String accountId;

        public ConfirmDialogListener(String accountId) {
            this.accountId = accountId;
        }

        @Override
        public final void onClick(FragmentActivity activity, final DialogInterface dialog, int which) {
            // The cast fails unless the dialog is shown over a RakutenPointInput. The accountId
            // captured at construction is linked with the ids, session and transaction from
            // transitionState, and results go to a new InputCallback.
            final RakutenPointInput rakutenPointInput = (RakutenPointInput) activity;
            AccountLinker.link(
                    rakutenPointInput,
                    rakutenPointInput.transitionState.parameter.rakutenId,
                    rakutenPointInput.transitionState.parameter.memberId,
                    rakutenPointInput.transitionState.sessionId,
                    rakutenPointInput.transitionState.transactionId,
                    this.accountId,
                    new InputCallback(rakutenPointInput),
                    false);

        }
    }

    /**
     * Login callback for this screen: when login needs confirmation it shows the link dialog, and
     * a cancel does nothing here.
     */
    public static final class LinkCallback implements RakutenLoginHelper.Callback {
        public final WeakReference<RakutenPointInput> inputRef;

        public LinkCallback(RakutenPointInput activity) {
            this.inputRef = new WeakReference<>(activity);
        }

        @Override
        public final void onConfirmRequired(final String accountId) {
            final RakutenPointInput activity = inputRef.get();
            if (ActivityStateChecker.isUnavailable(activity)) {
                return;
            }
            // The attempt is logged with this screen's session and transaction ids before the
            // progress dialog is hidden and the dialog is shown.
            LinkLauncherHelper.logAttempt(
                    activity,
                    activity.transitionState.sessionId,
                    activity.transitionState.transactionId,
                    null
            );
            ProgressDialogs.hide(activity);

            DialogParams alertConfig = new DialogParams();
            alertConfig.message = activity.getString(R.string.confirm_point_link_dialog_text);
            alertConfig.positiveLabel = activity.getString(R.string.setting_button_pt);
            // The positive button carries accountId into ConfirmDialogListener, which starts the
            // link.
            alertConfig.positiveListener = new ConfirmDialogListener(accountId);
            alertConfig.negativeLabel = activity.getString(R.string.edy_close_button);
            AlertDialogs.showAlert(activity, alertConfig);
        }

        @Override
        public final void onCancelled() {
        }
    }
}
