/*
 * Collects an ID, a password and an agreement check, links them to the account named in the launch
 * parameter, and then opens the amount confirmation screen. An InputValidatorGroup gathers the
 * input fragment and the checkbox listener and turns the next button on and off through
 * LinkButtonStateCallback. The click listener throttles taps, copies the fields into the model and
 * calls PasswordChargeApi.link. The result comes back in AuthResultCallback: success builds
 * AmountConfirmArgs and finishes this screen, and failure shows the error and clears the password.
 * The model holds the launch parameter and the typed credentials, and it is saved to and restored
 * from the instance Bundle.
 */
package jp.belvevio.edyapp.android.view.melmebex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.fragment.RakutenIdPasswordInputFragment;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean;

import tracking.TraceHelper;

import base.BaseActivity;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import fc.PasswordChargeApi;

import jp.belvevio.edyapp.android.model.melmebex.RppEdyLinkageArgs;
import jp.belvevio.edyapp.android.model.melmebex.AmountConfirmArgs;

import id.LinkageFlow;

import advice.ClickAdvice;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import jp.belvevio.edyapp.android.common.validation.InputValidatorGroup;

import app.crash.ErrorReporter;

import jp.belvevio.edyapp.android.common.params.ArgsMapper;

import click.ClickTimer;

import jp.belvevio.edyapp.android.common.validation.ButtonStateCallback;
import jp.belvevio.edyapp.android.common.validation.AgreementCheckListener;

import wc.LinkageContract;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse.ErrorInfo;

import android.util.Pair;

import util.ClickGuard;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.android.common.util.ResponseErrorHandler;
import util.HtmlTextHelper;
import app.charge.AppUtils;

/**
 * The LinkageContract.LinkageListener methods work as follows: onNextEnabled turns the next button
 * on, onSuccess opens DepositComplete, and onLinkageError has an empty body.
 */
public @Deprecated class RppEdyLinkage extends BaseActivity implements LinkageContract.LinkageListener {

    /** リンケージのモデル. */
    public RppEdyLinkageArgs model;

    /**
     * Created in onCreate; PasswordInputCallback also reads it to feed the ID check result back
     * into the group.
     */
    public InputValidatorGroup rakutenIdValidator;

    /**
     * 楽天IDとパスワードの入力結果を受け取るリスナー。
     */
    public static final class PasswordInputCallback
            implements RakutenIdPasswordInputFragment.LoginEventListener {

        @Override
        public final void onLoginResult(FragmentActivity activity, boolean isValidId, boolean isValidPassword) {

            RppEdyLinkage linkage = (RppEdyLinkage) activity;
            // The ID result reaches the validator only when the password is invalid; with a valid
            // password this callback does nothing.
            if (!isValidPassword) {
                FragmentManager fm = linkage.getSupportFragmentManager();
                RakutenIdPasswordInputFragment fragment =
                        (RakutenIdPasswordInputFragment) fm.findFragmentById(
                                R.id.cir_f_ripif);
                linkage.rakutenIdValidator.applyResult(fragment, isValidId);
            }
        }
    }

    /** 楽天との連携処理完了結果を受け取るコールバック。 */
    public static final class AuthResultCallback implements LinkageFlow.Listener {

        @Override
        public final void onAuthSuccess(FragmentActivity activity, EdyOnlineShowResultBean bean, String rakutenId) {

            RppEdyLinkage linkage = (RppEdyLinkage) activity;
            // The fields are read back into the model first, so the stored ID and password match
            // what was submitted; then the launch parameter's fields are copied into the
            // confirmation's base arguments.
            saveRakutenIdFields(linkage);

            RppEdyLinkageArgs.RppEdyLinkageParams parameter = linkage.model.parameter;
            AmountConfirmArgs.AmountConfirmBase transition = new AmountConfirmArgs.AmountConfirmBase();
            ArgsMapper.copy(parameter, transition);

            transition.message = rakutenId;

            transition.rakutenIdLinked = true;
            // (isCancelable = false: the receipt confirmation has no cancel setting)
            // The receipt screen is started with request code 0, and this activity finishes right
            // after starting it.
            transition.requestCode = 0;

            // Maximum and minimum, balance and point account are taken from the linkage result
            // bean, not from the launch parameter.
            AmountConfirmArgs.AmountConfirmDetails info = new AmountConfirmArgs.AmountConfirmDetails();
            info.maxDown = bean.getMaxDown();
            info.minDown = bean.getMinDown();
            info.balance = bean.getBalance();
            info.rakutenId = bean.getPointAccount();

            // ReceiptAmountConfirm, its TRANSITION_PARAMETER / TRANSITION_PARAMETER_RPP as it reads them
            AmountConfirmArgs.start(linkage, transition, info);
            linkage.finish();

        }

        @Override
        public final void onAuthFailure(FragmentActivity activity, ApiResponse bean) {

            RppEdyLinkage linkage = (RppEdyLinkage) activity;
            // Shows the response's error, then clears the password in both the model and the
            // field, so a retry needs it typed again while the ID is kept.
            ResponseErrorHandler.showErrorDialog(linkage, bean, null, null);

            // パスワード入力を消す
            View fragmentView = linkage.findViewById(R.id.cir_f_ripif);

            RppEdyLinkageArgs model = linkage.model;

            // The lookup goes through the fragment's view, so the input fragment must be attached
            // at cir_f_ripif.
            final TextView passwordField = (EditText) fragmentView.findViewById(R.id.cirip_et_pw);
            model.password = "";
            passwordField.setText("");
        }
    }

    public static final class LinkButtonStateCallback implements ButtonStateCallback {

        /**
         * Weak, so the validator group's listener does not keep the button alive; both callbacks
         * return early once it has been collected.
         */
        public final WeakReference<Button> buttonRef;

        public LinkButtonStateCallback(Button button) {
            this.buttonRef = new WeakReference<Button>(button);
        }

        @Override
        public final void onEnable() {
            Button button = buttonRef.get();
            if (button == null) {
                return;
            }
            button.setEnabled(true);
        }

        @Override
        public final void onDisable() {
            Button button = buttonRef.get();
            if (button == null) {
                return;
            }
            button.setEnabled(false);
        }
    }

    public static final class EnlinkRakutenIdEdyNoClickListener implements View.OnClickListener {

        public final WeakReference<RppEdyLinkage> linkageRef;

        /**
         * @param linkage {@link RppEdyLinkage}
         */
        public EnlinkRakutenIdEdyNoClickListener(RppEdyLinkage linkage) {
            linkageRef = new WeakReference<RppEdyLinkage>(linkage);
        }

        /**
         * Static, so the click can proceed holding only a weak reference. It stops if the activity
         * is collected or finishing. Otherwise it saves the fields, prepares LinkageFlow, and
         * links the parameter's account id and name with the typed credentials. The result reaches
         * AuthResultCallback through LinkageFlow.ActionCallback.
         */
        public static final void startEdyNoLinkage(EnlinkRakutenIdEdyNoClickListener listener) {

            RppEdyLinkage linkage = listener.linkageRef.get();
            if (linkage == null) {
                return;
            }

            if (linkage.isFinishing()) {
                return;
            }

            RppEdyLinkageArgs model = linkage.model;
            saveRakutenIdFields(linkage);

            LinkageFlow.prepare(linkage);
            RppEdyLinkageArgs.RppEdyLinkageParams param = model.parameter;
            PasswordChargeApi.link(linkage.getApplicationContext(), new LinkageFlow.ActionCallback(
                            linkage, new AuthResultCallback()), param.accountId, param.accountName,
                    model.rakutenId, model.password);
        }

        /**
         * Static signature that onClick combines with the listener and view into the join point
         * handed to ClickAdvice.
         */
        public static Invocation.InvocationTarget joinPoint;

        static {
            SignatureFactory factory = new SignatureFactory(RppEdyLinkage.EnlinkRakutenIdEdyNoClickListener.class, "RppEdyLinkage.java");
            joinPoint = factory.makeStaticPart(
                    factory.makeSignature("1", "onClick", "jp.belvevio.edyapp.android.view.melmebex.RppEdyLinkage$OnClickEnlinkRakutenIdEdyNoListener", "android.view.View", "v", "void"),
                    165);
        }

        @Override
        public final void onClick(View v) {
            Invocation joinPoint = SignatureFactory.makeJoinPoint(EnlinkRakutenIdEdyNoClickListener.joinPoint, this, this, v);
            ClickAdvice.beforeClick(joinPoint);
            try {
                // fast click制御
                if (!ClickGuard.isAllowed(ClickTimer.lastClickTime)) {
                    long now = System.currentTimeMillis();
                    if (now < ClickTimer.lastClickTime) {
                        ClickTimer.lastClickTime = now - 500L;
                    }
                    return;
                }
                // ClickTimer.lastClickTime is static, so this throttle is shared with any other
                // code that uses the field; the time is recorded before the linkage starts.
                ClickTimer.lastClickTime = System.currentTimeMillis();

                startEdyNoLinkage(this);
            } catch (Throwable t) {
                // Any throwable from the click is reported here instead of reaching the view.
                ErrorReporter.getInstance().report(t);
            }
        }
    }

    @Override
    public final void onNextEnabled() {
        // Turns the button on directly, separately from the validator group's callbacks.
        Button btnNext = (Button) findViewById(R.id.cirip_id_btn_next);
        btnNext.setEnabled(true);
    }
    public static Invocation.InvocationTarget joinPoint;

    static {
        SignatureFactory factory = new SignatureFactory(RppEdyLinkage.class, "RppEdyLinkage.java");
        joinPoint = factory.makeStaticPart(
                factory.makeSignature(
                        "4",
                        "onCreate",
                        "jp.belvevio.edyapp.android.view.melmebex.RppEdyLinkage",
                        "android.os.Bundle",
                        "savedInstanceState",
                        "void"),
                60);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The trace hook runs before super.onCreate, as in the other screen's onCreate.
        Invocation joinPoint = SignatureFactory.makeJoinPoint(RppEdyLinkage.joinPoint, this, this, savedInstanceState);
        TraceHelper.trace(joinPoint);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.model_change_common_input_rid);

        TextView tvAgreeLink = (TextView) findViewById(R.id.cirip_tv_agreelink);
        CheckBox cbAgree = (CheckBox) findViewById(R.id.cirip_cb_agree);
        Button btnNext = (Button) findViewById(R.id.cirip_id_btn_next);

        TextView tvPrivacy = (TextView) findViewById(R.id.cirip_tv_privacy);
        getApplicationContext();
        tvPrivacy.setVisibility(View.VISIBLE);
        // ActivityLinkTarget handles taps on the links in the HTML text set just below.
        tvPrivacy.setMovementMethod(new ViewHelpers.ActivityLinkTarget(this, null));
        // The privacy string is formatted with the URL from AppUtils and then rendered as HTML.
        String privacyLink = getString(R.string.rakutenPrivacyLink,
                AppUtils.getPrivacyPolicyUrl(this));
        tvPrivacy.setText(HtmlTextHelper.toHtml(privacyLink));

        // 入力状態の検証
        rakutenIdValidator = new InputValidatorGroup();

        // 楽天ID・パスワードFragmentにリスナーをセット
        rakutenIdValidator.addStateListener(new LinkButtonStateCallback(btnNext));
        // The fragment must be in the layout at cir_f_ripif. It and the agreement listener are
        // both inputs of the group, whose state listener toggles btnNext.
        FragmentManager fm = getSupportFragmentManager();
        RakutenIdPasswordInputFragment afragment =
                (RakutenIdPasswordInputFragment) fm.findFragmentById(R.id.cir_f_ripif);
        afragment.eventListener = new PasswordInputCallback();
        rakutenIdValidator.inputs.add(afragment);

        // チェックボックス
        AgreementCheckListener listener = new AgreementCheckListener(rakutenIdValidator);
        rakutenIdValidator.inputs.add(listener);
        cbAgree.setOnCheckedChangeListener(listener);

        // 「次へ」ボタン
        btnNext.setOnClickListener(new EnlinkRakutenIdEdyNoClickListener(this));


        // 利用規約
        tvAgreeLink.setMovementMethod(new ViewHelpers.ActivityLinkTarget(this, null));
        tvAgreeLink.setText(HtmlTextHelper.toHtml(getString(R.string.rakuten_online_agree_link)));
        if (savedInstanceState == null) {
            // 初回起動時処理

            // Modelが無ければ新規で作る
            model = new RppEdyLinkageArgs();
            // Cast straight from the extra that start() puts under the same key.
            RppEdyLinkageArgs.RppEdyLinkageParams param = (RppEdyLinkageArgs.RppEdyLinkageParams) getIntent().getSerializableExtra(
                    "TRANSITION_PARAMETER");

            model.parameter = param;

            // 楽天IDへの初期値設定
            EditText etId;
            etId = (EditText) findViewById(R.id.cirip_et_id);

            String rid = null;

            // 楽天IDが入力されている場合は、それを使う
            if (!HtmlTextHelper.isEmpty(rid)) {
                if (etId != null) {
                    etId.setText(rid);
                }
            }
        } else {
            // Activityの再起動 (ex. 回転やOSによるActivityのkill)
            // Modelを復元する
            model = (RppEdyLinkageArgs) savedInstanceState.getSerializable("SAVED_KEY_MODEL");

            // 楽天IDとPWの入力を復元
            EditText etId;
            EditText etPw;
            // After recreation the saved credentials are written back into the fragment's fields.
            // The model holds what saveRakutenIdFields last stored, or the cleared password after
            // a failure.
            View rpFragment = findViewById(R.id.cir_f_ripif);
            etId = (EditText) rpFragment.findViewById(R.id.cirip_et_id);
            etPw = (EditText) rpFragment.findViewById(R.id.cirip_et_pw);
            etId.setText(model.rakutenId);
            etPw.setText(model.password);
        }
      final TextView textView = (TextView) findViewById(R.id.top_charge_setting_id);
        // This view is hidden on every creation, whether first launch or restore.
        textView.setVisibility(View.GONE);
    }

    /**
     * Opens the screen for result under the params' request code, the params in TRANSITION_PARAMETER
     * (as onCreate reads them).
     */
    public static void start(Activity from, RppEdyLinkageArgs.RppEdyLinkageParams params) {
        Intent intent = new Intent(from, RppEdyLinkage.class);
        intent.putExtra("TRANSITION_PARAMETER", params);
        from.startActivityForResult(intent, params.requestCode);
    }

    /**
     * Reads the input fragment's fields into the model; the ID is trimmed and the password is not.
     * Example: " abc " and " pw" are stored as "abc" and " pw".
     */
    public static void saveRakutenIdFields(RppEdyLinkage linkage) {
        FragmentManager fm = linkage.getSupportFragmentManager();
        RakutenIdPasswordInputFragment fragment =
                (RakutenIdPasswordInputFragment) fm.findFragmentById(R.id.cir_f_ripif);

        // 入力値を取得できなければ空文字とする
        Pair<String, String> creds;
        try {
            String rakutenId = fragment.idEditText.getText().toString().trim();
            String password = fragment.passwordEditText.getText().toString();
            creds = new Pair<>(rakutenId, password);
        } catch (RuntimeException e) {
            // Both values fall back together, so a failure reading only the password also empties
            // the ID.
            creds = new Pair<>("", "");
        }

        linkage.model.rakutenId = (String) creds.first;
        linkage.model.password = (String) creds.second;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the key that onCreate restores from, keeping the launch parameter and typed
        // credentials across recreation.
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }
    @Override
    public final void onSuccess() {

        // Opens DepositComplete with no extras and leaves this screen open.
        startActivity(new Intent(this, DepositComplete.class));
    }

    @Override
    public final void onLinkageError(ErrorInfo info) {
    }
}
