/*
 * Completion screen of a balance migration. From the transition Args it takes the charge method,
 * then shows either a security-code entry area for credit card charge or a plain completion area,
 * and sends a tracking state for the case. The code field must hold 3 to 4 half-width digits; the
 * validator toggles the auth button through ButtonEnabler, and SecurityCodeValidationListener
 * shows the matching error. For card authentication, CardAuthCallback takes the CVV token and
 * calls ChargeAuthApi, then ChargeAuthCallback stores the charge setting and opens
 * ChargeSettingComplete. For partner-bank charge with auto charge enabled, onCreate also registers
 * auto charge. Every callback reaches the activity through a WeakReference and reads the shared
 * view model.
 */
package jp.belvevio.edyapp.android.view.melmebex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import validation.EnableStateHandler;
import validation.InputValidationRule;
import validation.ValidateType;
import validation.ValidationError;
import validation.ValidationListener;
import validation.ValidationTextWatcher;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeSetResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeAuthUuCardResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineSettingTakeOverInfoResultBeanNew;
import jp.belvevio.edyapp.android.view.top.TopPage;

import validator.InputValidator;

import helper.CardTokenErrorHandler;
import helper.ErrorHandler;

import api.AutoChargeApi;
import api.ChargeAuthApi;
import base.BaseActivity;
import charge.BankType;
import payment.model.ChargeSetting;
import chargesetting.ChargeSettingStore;
import dialog.ProgressDialogHelper;
import dialoglistener.ButtonClickListener;
import migrationclick.CreditCardAuthClickListener;
import migrationclick.GoToTopClickListener;
import migrationclick.SecurityCodeQuestionClickListener;
import migrationclick.SkipCreditCardAuthClickListener;
import migrationmodel.BalanceMigrationViewModel;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import screen.ScreenHelper;
import support.CommonUtils;
import tracking.TraceHelper;
import tokenresult.CardTokenResult;
import toppage.TopPageParams;
import backpress.BackPressAspect;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import validationview.ValidationBinder;

public class BalanceMigrationCompleteNew extends BaseActivity {
    /**
     * Trace descriptors built once in the static block. onCreateInfo is used in onCreate and
     * onBackPressedInfo in onBackPressed.
     */
    public static Invocation.InvocationTarget onCreateInfo;
    public static Invocation.InvocationTarget onBackPressedInfo;

    /**
     * Holds Args from the intent or the saved bundle; onCreate and every callback class read it.
     */
    public BalanceMigrationViewModel viewModel;
    /**
     * True only for bank charge with one of the two bank types checked in onCreate. It decides
     * which tracking state is sent and whether auto charge is registered.
     */
    public boolean isPartnerBank = false;
    /**
     * Assigned in onCreate. The validation listener looks the same field up by ID again rather
     * than reading this reference.
     */
    public EditText securityCodeField;
    /**
     * Copied from Args.chargeMethod in onCreate; it chooses which of the two layout containers is
     * shown.
     */
    public ChargeMethodType chargeType;

    static {
        SignatureFactory factory = new SignatureFactory(BalanceMigrationCompleteNew.class, "BalanceMigrationCompleteNew.java");
        onCreateInfo = factory.createStaticInfo(factory.createMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.melmebex.BalanceMigrationCompleteNew",
                "android.os.Bundle", "savedInstanceState", "void"), 85);
        onBackPressedInfo = factory.createStaticInfo(factory.createMethodSignature("1", "onBackPressed",
                "jp.belvevio.edyapp.android.view.melmebex.BalanceMigrationCompleteNew", "", "", "void"), 272);
    }

    /**
     * Passes Args under TRANSITION_PARAMETER, the key onCreate reads on a first start. It uses
     * startActivity, so no result comes back to the caller.
     */
    public static void start(Activity activity, BalanceMigrationViewModel.Args args) {
        Intent intent = new Intent(activity, BalanceMigrationCompleteNew.class);
        intent.putExtra("TRANSITION_PARAMETER", args);
        activity.startActivity(intent);
    }

//---------------------------------------------------------------------------
// Lifecycle Functions
//---------------------------------------------------------------------------

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // デバイス移行 残高移行完了画面
        TraceHelper.traceLifecycle(SignatureFactory.createPoint(onCreateInfo, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.model_change_balance_migration_complete);

        // A first start reads Args from the intent. After recreation, the model saved under
        // SAVED_KEY_MODEL is restored instead and the intent is ignored.
        if (savedInstanceState == null) {
            this.viewModel = new BalanceMigrationViewModel();
            BalanceMigrationViewModel.Args args = (BalanceMigrationViewModel.Args) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            this.viewModel.args = args;
        } else {
            this.viewModel = (BalanceMigrationViewModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }

        // Args and their chargeMethod must be present, because the equals calls below are made on
        // this value and would throw on null.
        this.chargeType = this.viewModel.args.chargeMethod;

        // 銀行チャージの場合は銀行種別を判定
        if (this.chargeType.equals(ChargeMethodType.BANK_CHARGE)) {
            BankType bankType = this.viewModel.args.bankInfo.getBankType();
            // Example: bank charge with either checked bank type sets isPartnerBank to true. Bank
            // charge with any other type, or any non-bank method, leaves it false. Bank charge
            // also requires bankInfo in Args, or getBankType throws.
            if (bankType.equals(BankType.RAKUTEN) || bankType.equals(BankType.RAKUTEN_FIRST_TIME)) {
                this.isPartnerBank = true;
            }
        }

        // Both containers exist in the layout; exactly one of them is made visible below.
        ScrollView cvvAuthLayout = findViewById(R.id.mcbmc_tsune_kure_layout_container);
        LinearLayout otherAuthLayout = findViewById(R.id.mcbmc_other_layout_container);

        // ========================================
        //  クレジットカードチャージの場合はセキュリティコードを入力
        //  それ以外は完了ボタンのみ
        // ========================================
        if (this.chargeType.equals(ChargeMethodType.RAKUTEN_CREDIT_CARD_CHARGE)) {
            // Tracking state for the code-entry case. The else branch sends one of two other
            // states depending on isPartnerBank.
            CommonUtils.trackState(null, "[Android_app]initialset:input:cvv2", null);
            cvvAuthLayout.setVisibility(View.VISIBLE);
            otherAuthLayout.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.mcbmc_txt_credit_card_info)).setText(this.viewModel.args.creditCardInfo);
        } else {
            if (this.isPartnerBank) {
                CommonUtils.trackState(null, "[Android_app]initialset:comp:r_bank", null);
            } else {
                CommonUtils.trackState(null, "[Android_app]initialset:comp:others", null);
            }
            cvvAuthLayout.setVisibility(View.GONE);
            otherAuthLayout.setVisibility(View.VISIBLE);
        }

        // ========================================
        //  ボタンを押下した場合の挙動を定義
        // ========================================
        Button btnCreditCardAuth = findViewById(R.id.mcbmc_btn_credit_card_auth);
        // Card auth button. ButtonEnabler below enables or disables this same button from
        // validation results.
        btnCreditCardAuth.setOnClickListener(new CreditCardAuthClickListener(this));

        ((Button) findViewById(R.id.mcbmc_btn_skip_credit_card_auth)).setOnClickListener(new SkipCreditCardAuthClickListener(this));

        // ========================================
        //  セキュリティコードのバリデーションを付与
        // ========================================
        InputValidator validator = new InputValidator();
        // The handler holds the button weakly, so toggling silently stops once the button is
        // collected.
        validator.setHandler(new ButtonEnabler(btnCreditCardAuth));

        // The code must be 3 to 4 characters, required, and half-width digits only. A failing
        // input comes back to SecurityCodeValidationListener with an error type that selects the
        // message shown.
        InputValidationRule rule = new InputValidationRule();
        rule.setMaxLength(4);
        rule.setMinLength(3);
        rule.setNullable(false);
        rule.setValidateType(ValidateType.HALF_NUMBER);
        this.securityCodeField = findViewById(R.id.mcbmc_et_security_code);
        // The watcher runs validation on text changes of the field and reports both to the
        // validator's button handler and to the listener.
        ValidationTextWatcher textWatcher = new ValidationTextWatcher(this.securityCodeField, rule, validator, new BalanceMigrationCompleteNew.SecurityCodeValidationListener(this));
        this.securityCodeField.addTextChangedListener(textWatcher);

        Button goToTopButton = findViewById(R.id.mcbmc_btn_go_to_app_top);
        goToTopButton.setOnClickListener(new GoToTopClickListener(this));

        ImageButton securityCodeQuestionButton = findViewById(R.id.mcbmc_ibn_security_code_question);
        securityCodeQuestionButton.setOnClickListener(new SecurityCodeQuestionClickListener(this));

        //--------------------------------------------------
        // 自動チャージ登録処理
        //--------------------------------------------------
        // 対象銀行からのチャージで自動チャージ設定ありの場合、
        // 移行完了時に自動チャージに登録する。
        BalanceMigrationViewModel.Args args = this.viewModel.args;
        // Checked on every onCreate, including after recreation, since isPartnerBank and Args are
        // rebuilt each time. AutoChargeSetCallback dismisses the progress dialog shown next, on
        // both success and failure.
        if (this.isPartnerBank && args.autoChargeEnabled) {
            // ダイアログ：処理中
            ScreenHelper.showProgress(this, null);

            // Threshold, charge amount and limit all come from this setting info, which must be
            // non-null when this branch runs.
            EdyOnlineSettingTakeOverInfoResultBeanNew.AcChargeSettingInfo r = this.viewModel.args.chargeSettingInfo;

            // Sent with the application context; the callback holds the activity only weakly.
            AutoChargeApi.setAutoCharge(
                    getApplicationContext(),
                    new AutoChargeSetCallback(this),
                    args.userId,
                    args.accessToken,
                    chargeType,
                    r.getThreshold(),
                    r.getChargeAmount(),
                    r.getLimitAmount(),
                    args.memo,
                    "",
                    "",
                    0L);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the view model is saved; chargeType and isPartnerBank are recomputed from it in
        // onCreate.
        outState.putSerializable("SAVED_KEY_MODEL", this.viewModel);
    }

    @Override
    public final void onBackPressed() {
        // 戻る操作はトレースのみ
        BackPressAspect.beforeBackPressed(SignatureFactory.createPointWithoutArg(onBackPressedInfo, this, this));
    }

    // ========================================
    //  セキュリティコードの入力チェック用のリスナー実装
    // ========================================
    public static final class SecurityCodeValidationListener implements ValidationListener {

        /**
         * Weak, so the watcher does not keep the activity reachable; onValidated returns early
         * once the reference is cleared or the activity is finishing.
         */
        public final WeakReference<BalanceMigrationCompleteNew> activityRef;

        public SecurityCodeValidationListener(BalanceMigrationCompleteNew activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onValidated(boolean valid, ValidationError type, InputValidationRule rule, String baseName) {
            BalanceMigrationCompleteNew activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Both the field and the error view are looked up by ID on every validation.
            EditText securityCodeField = activity.findViewById(R.id.mcbmc_et_security_code);
            View securityCodeErrorField = activity.findViewById(R.id.security_code_validation_error_msg);
            // Valid input hides the error view. Invalid input sets the message for the error type
            // and then shows the view.
            if (valid) {
                securityCodeErrorField.setVisibility(View.GONE);
            } else {
                TextView errMsg = securityCodeErrorField.findViewById(R.id.errmsg);
                String msg;
                switch (type) {
                    case VALIDATE_TYPE_ERROR:
                        // 入力データ文字種無効
                        msg = activity.getString(R.string.CrErrMsg_SecCode_TypeErr);
                        break;
                    case LENGTH_UNMATCH:
                        // 入力データ桁数無効
                        msg = activity.getString(R.string.CrErrMsg_SecCode_LengthUnmatch);
                        break;
                    case REQUIRED:
                        // Null入力
                        msg = activity.getString(R.string.CrErrMsg_SecCode_Empty);
                        break;
                    // Any other error type still shows the error view, but with an empty message.
                    default:
                        msg = "";
                        break;
                }
                errMsg.setText(msg);
                securityCodeErrorField.setVisibility(View.VISIBLE);
            }
            // Applied for valid and invalid results alike, so the field's look always follows the
            // latest result.
            ValidationBinder.applyResult(securityCodeField, valid);
        }
    }

    // ========================================
    //  ボタンのdisable処理を実装したViewHandler
    // ========================================
    public static final class ButtonEnabler implements EnableStateHandler {
        /**
         * If the button has been collected, enable and disable do nothing.
         */
        public final WeakReference<Button> buttonRef;

        public ButtonEnabler(Button button) {
            this.buttonRef = new WeakReference<>(button);
        }

        @Override
        public final void disable() {
            Button button = buttonRef.get();
            if (button == null) {
                return;
            }
            button.setEnabled(false);
        }

        @Override
        public final void enable() {
            Button button = buttonRef.get();
            if (button == null) {
                return;
            }
            button.setEnabled(true);
        }
    }

    // ========================================
    //  チャージ認証の結果コールバック
    // ========================================
    public static final class ChargeAuthCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<BalanceMigrationCompleteNew> activityRef;

        public ChargeAuthCallback(BalanceMigrationCompleteNew activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onSuccess2(ApiResponse response, Context context, ApiRequest request) {
            // The cast assumes the charge-auth request always answers with
            // ChargeAuthUuCardResultBean.
            ChargeAuthUuCardResultBean result = (ChargeAuthUuCardResultBean) response;
            BalanceMigrationCompleteNew activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            BalanceMigrationViewModel viewModel = activity.viewModel;
            // Returns without dismissing the progress dialog when the activity is gone, finishing,
            // or has no model.
            if (viewModel == null) {
                return;
            }
            // ダイアログ非表示
            ProgressDialogHelper.dismiss(activity);

            // The initial-lock flag from the response is stored with the charge setting and also
            // passed to ChargeSettingComplete as init_lock_enabled.
            boolean isInitLocked = result.isInitialLocked();

            // Stored under this migration's own charge method. AutoChargeSetCallback, by contrast,
            // always stores under the bank charge value.
            ChargeSettingStore.save(context, viewModel.args.chargeMethod.getValue(),
                    viewModel.args.chargeSettingInfo, isInitLocked);

            // This activity stays open after the next screen is started.
            Intent intent = new Intent(activity, ChargeSettingComplete.class);
            intent.putExtra("init_lock_enabled", isInitLocked);
            activity.startActivity(intent);
        }

        @Override
        public final void onFailure(ApiResponse response, Context context, ApiRequest request) {
            // Hands ErrorHandler the activity as currently referenced, which may be null, together
            // with the cast result and two null arguments.
            ErrorHandler.handleError(activityRef.get(), (ChargeAuthUuCardResultBean) response, null, null);
        }

        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask call) {}
    }

    // ========================================
    //  カードトークン取得結果を受けてCVVチャージを呼び出す
    // ========================================
    public static final class CardAuthCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<BalanceMigrationCompleteNew> activityRef;

        public CardAuthCallback(BalanceMigrationCompleteNew activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onSuccess2(ApiResponse response, Context context, ApiRequest request) {
            // The cast assumes the token request answers with CardTokenResult.
            CardTokenResult result = (CardTokenResult) response;
            BalanceMigrationCompleteNew activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.viewModel == null) {
                return;
            }

            // Only the CVV token from the card token info goes into the next request. The user ID,
            // access token, card ID and card number come from Args.
            String cvvToken = result.getCardTokenInfo().getCvvToken();

            BalanceMigrationViewModel.Args args = activity.viewModel.args;
            // This method does not dismiss the progress dialog, so it stays open across this
            // chained request until ChargeAuthCallback dismisses it on success.
            ChargeAuthApi.requestChargeAuth(activity, new BalanceMigrationCompleteNew.ChargeAuthCallback(activity), args.userId, args.accessToken, args.cardId,
                    cvvToken, args.cardNumber);
        }

        @Override
        public final void onFailure(ApiResponse response, Context context, ApiRequest request) {
            CardTokenResult result = (CardTokenResult) response;
            BalanceMigrationCompleteNew activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // ダイアログ非表示
            ProgressDialogHelper.dismiss(activity);
            // Card token errors go to CardTokenErrorHandler after the dialog has been dismissed.
            CardTokenErrorHandler.handle(activity, result);
        }

        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask call) {}
    }

    // ========================================
    //  CVVスキップ確認ダイアログでスキップを押した場合の処理
    // ========================================
    public static final class CvvSkipDialogListener implements ButtonClickListener {

        @Override
        public final void onClick(FragmentActivity activity, DialogInterface dialog) {
            // Tracks the skip choice first, then opens the top page only when the dialog's host is
            // this activity. Any other host gets tracking only.
            CommonUtils.trackAction("[Android_app]initialset:attention:cvv2", "initialset_cvv2_skip");
            if (activity instanceof BalanceMigrationCompleteNew) {
                TopPage.start((BalanceMigrationCompleteNew) activity, new TopPageParams.TopPageTransition(), false);
            }
        }
    }

    // ========================================
    //  CVVスキップ確認ダイアログで戻るを押した場合の処理
    // ========================================
    public static final class CvvBackDialogListener implements ButtonClickListener {

        @Override
        public final void onClick(FragmentActivity activity, DialogInterface dialog) {
            // Only records the back choice; no navigation happens here.
            CommonUtils.trackAction("[Android_app]initialset:attention:cvv2", "initialset_cvv2_back");
        }

    }

    // ========================================
    //  自動チャージ登録の結果コールバック
    // ========================================
    public static final class AutoChargeSetCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        public final WeakReference<BalanceMigrationCompleteNew> activityRef;

        public AutoChargeSetCallback(BalanceMigrationCompleteNew activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onSuccess2(ApiResponse response, Context context, ApiRequest request) {
            BalanceMigrationCompleteNew activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Saves the setting from Args under the bank charge value with the lock flag false,
            // and only then dismisses the progress dialog. The screen itself stays as it is.
            ChargeSettingStore.save(activity, ChargeMethodType.BANK_CHARGE.getValue(), activity.viewModel.args.chargeSettingInfo, false);
            ProgressDialogHelper.dismiss(activity);
        }

        @Override
        public final void onFailure(ApiResponse response, Context context, ApiRequest request) {
            // The cast assumes the auto charge request answers with AutoChargeSetResultBean.
            AutoChargeSetResultBean result = (AutoChargeSetResultBean) response;
            BalanceMigrationCompleteNew activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            ProgressDialogHelper.dismiss(activity);
            // After the dialog is dismissed, error handling receives the result together with the
            // full Args.
            ScreenHelper.handleAutoChargeError(activity, result, activity.viewModel.args);
        }

        @Override
        public final void onStart(Context context, ApiRequest request, ApiAsyncTask call) {
        }

    }
}
