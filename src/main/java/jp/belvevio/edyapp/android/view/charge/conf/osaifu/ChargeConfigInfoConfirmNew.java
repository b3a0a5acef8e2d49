/*
 * Shows the card the member picked for charging, or the member's name and a link to card
 * registration when no card sits at the chosen index. It collects a CVV when the card needs one,
 * and can also take auto-charge settings from three amount spinners. The register button starts a
 * chain of asynchronous requests, each started from the previous callback's success: an optional
 * login, CVV tokenization, card authorization, setting the charge method, an optional auto-charge
 * setting, and finally a completion screen. Every callback reaches the activity through a weak
 * reference and does nothing once the activity is gone or finishing. They all share the activity's
 * model for parameters, tokens, the typed CVV and the auto-charge amounts. validationManager is
 * rebuilt whenever the auto-charge choice changes, and it decides whether the register button is
 * enabled.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import ae.ChargeSettingModel;
import app.api.json.ServiceResponse;
import app.api.json.response.TimestampedResult;
import app.autocharge.AutoChargeFlow;
import app.charge.AppPrefs;
import app.charge.AppUtils;
import app.charge.AutoChargeSettings;
import app.charge.CardUtils;
import app.charge.ErrorHandler;
import app.charge.PvErrorHandler;
import app.charge.WorkScheduler;
import app.charge2.BankChargeHelper;
import app.dialog2.SerializableDialogButtonClickListener;
import app.dialog2.SerializableDialogDismissListener;
import app.edy.request.AutoChargeRequester;
import app.edy.request.BankChargeRequester;
import app.edy.request.TimestampedRequests;
import app.input.validation.EditTextValidator;
import app.input.validation.InputMethod;
import app.input.validation.Validatable;
import app.input.validation.ValidateType;
import app.input.validation.ValidationCallback;
import app.input.validation.ValidationConfig;
import app.input.validation.ValidationError;
import app.input.validation.ValidationGroup;
import app.input.validation.ValidationStateListener;
import app.model2.BaseRecord;
import app.push.NotificationPermissionDialogs;
import autocharge.schedule.ChargeScheduler;
import charge.state.ChargeResult;
import tracking.TraceHelper;
import base.BaseActivity;
import indicator.ErrorIndicator;
import hf.CardSelectClickListener;
import hf.MyPageClickListener;
import hf.NotificationCancelListener;
import hf.NotificationCloseListener;
import hf.PermissionResultCallback;
import hf.PushPermissionCancelListener;
import hf.PushPermissionOkListener;
import hf.QuestionClickListener;
import hf.SettingsResultCallback;
import auth.TokenResult;
import kc.ChargeDialogHelper;
import advice.ClickAdvice;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import model.ResponseHolder;
import payment.model.ChargeSetting;
import payment.model.CvvInput;
import ra.DialogShower;
import dialog.ProgressHelper;
import requester.CreditCardChargeRequester;
import responses.AuthTokenResponse;
import ui.PermissionRationaleListener;
import app.crash.ErrorReporter;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import click.ClickTimer;
import params.DialogParams;
import params.ConfirmDialogParams;
import util.ClickGuard;
import util.HtmlTextHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.error.SystemErrorMaintenanceActivity;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeAuthUuCardRequestBeanNew;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeSetResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeAuthUuCardResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.view.ValidationErrorView;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSettingComplete;
import jp.belvevio.edyapp.android.view.autocharge.fragment.AutoChargeAmountInputFragment;

/**
 * おサイフケータイ機能からのオート提案チャージクレカ決済画面.
 */
public class ChargeConfigInfoConfirmNew extends BaseActivity {

    /**
     * Built once in the static block to describe onCreate, and handed to TraceHelper.trace at the
     * start of every onCreate call.
     */
    public static Invocation.InvocationTarget ajc$tjp_0;
    /**
     * Carries the transition parameters (input1Params), the last submitted CVV text and the
     * auto-charge choice and amounts; it is saved in onSaveInstanceState, restored in onCreate,
     * and read by every request callback through their weak references.
     */
    public ChargeSettingModel model;
    /**
     * Taken from the "selected_index" extra, defaulting to 0, on first launch, or from the saved
     * params after recreation; it indexes params.infoList.
     */
    public int selectedIndex;
    /**
     * Null when the card list is null or empty or the index is past its end; a null card or one
     * with first-auth info needs no CVV, and both onCreate and the radio listener branch on this.
     */
    public ChargeGetCardTokenListResultBean.UucCardInfo selectedCard;
    /**
     * Created in onCreate only when a CVV is required, so it can still be null there; the
     * auto-charge radio listener replaces it with a new group on every change, and its listener
     * enables or disables the register button.
     */
    public ValidationGroup validationManager;
    /**
     * Remembered so that createCvvValidator can detach the previous watcher before attaching a new
     * one; without that, each radio change would stack another watcher that still feeds an
     * abandoned validation group.
     */
    private EditTextValidator cvvTextWatcher;

    /**
     * Registered in every onCreate, whether or not it is later used, because activity result
     * launchers must be registered before the activity is started.
     */
    public ActivityResultLauncher<String> permissionLauncher;

    public ActivityResultLauncher<Intent> settingsLauncher;

    /**
     * These views are injected by ButterKnife.bind in onCreate, so they stay null until
     * setContentView and bind have both run.
     */
    @BindView(R.id.ll_default_message)
    public LinearLayout defaultLyt;
    @BindView(R.id.ll_confirm_charge_method)
    public LinearLayout chargeMethodLyt;
    @BindView(R.id.cardNo)
    public TextView cardNo;
    @BindView(R.id.cardDtl)
    public TextView cardDtl;
    @BindView(R.id.tv_uname)
    public TextView tvUname;
    @BindView(R.id.id_btn_my_page)
    public Button myPageBtn;
    @BindView(R.id.id_btn_card_register)
    public Button registButton;

    static {
        // Runs once when the class loads; the descriptor it stores is the one passed to the tracer
        // on each onCreate.
        SignatureFactory factory = new SignatureFactory(ChargeConfigInfoConfirmNew.class, "ChargeConfigInfoConfirmNew.java");
        ajc$tjp_0 = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirmNew",
                "android.os.Bundle", "savedInstanceState", "void"), 154);
    }

    /**
     * Opens the card confirmation for the member's cards (params.infoList), the one at selectedIndex shown
     * (past the list: the member's name and the card registration page), for a result under params.count.
     */
    public static void start(android.app.Activity activity, ChargeSettingModel.ChargeSettingParams params, int selectedIndex) {
        Intent intent = new Intent(activity, ChargeConfigInfoConfirmNew.class);
        // The params object goes in as a Serializable extra and is read back with
        // getSerializableExtra under the same key in onCreate.
        intent.putExtra("TRANSITION_PARAMETER", params);
        intent.putExtra("selected_index", selectedIndex);
        // params.count is the request code; the platform returns a result only for a non-negative
        // request code.
        activity.startActivityForResult(intent, params.count);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Tracing happens before super.onCreate, so it is recorded even if the rest of onCreate
        // throws.
        TraceHelper.trace(SignatureFactory.makeJoinPoint(ajc$tjp_0, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_setting_confirm_new);
        ButterKnife.bind(this);
        ChargeSettingModel.ChargeSettingParams params;
        // A null bundle means a fresh launch, so the model is built from the intent; otherwise the
        // whole saved model, with its params and index, is taken back.
        if (savedInstanceState == null) {
            model = new ChargeSettingModel();
            params = (ChargeSettingModel.ChargeSettingParams)
                    getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            model.input1Params = params;
            selectedIndex = getIntent().getIntExtra("selected_index", 0);
            // The index is written into params so that the saved model carries it and the restore
            // branch can read it back.
            params.selectedIndex = selectedIndex;
        } else {
            model = (ChargeSettingModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
            params = model.input1Params;
            selectedIndex = params.selectedIndex;
        }

        int index = selectedIndex;
        ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> cards = params.infoList;
        selectedCard = null;
        // Example: with two cards and selectedIndex 2, the size check fails, so the name panel
        // with the registration button is shown instead of a card.
        if (cards != null && cards.size() > 0 && index < cards.size()) {
            defaultLyt.setVisibility(View.GONE);
            chargeMethodLyt.setVisibility(View.VISIBLE);
            selectedCard = cards.get(index);
            // The last four digits are passed through a helper that prefixes them with a resource
            // string before display.
            cardNo.setText(AppUtils.prefixWithResString(this, selectedCard.getLast4Digits
                    ()));
            // The detail line gets a fixed label only for the card type this check picks out;
            // otherwise it is set empty, so no earlier text stays behind.
            if (selectedCard.isRakutenCard()) {
                cardDtl.setText(getString(R.string.cccn_rakuten_card));
            } else {
                cardDtl.setText("");
            }
            // The brand icon is placed as the left compound drawable; a 0 in the other positions
            // means no drawable there.
            cardDtl.setCompoundDrawablesWithIntrinsicBounds(CardUtils.getCardIconResId(selectedCard
                    .getBrandCode(), false), 0, 0, 0);

            LinearLayout cardSecurityLyt = findViewById(R.id.ll_security_lyt);
            TextView securityExplain = findViewById(R.id.tv_charge_confirm_new_explain);
            // A card without first-auth info needs a CVV, so the field and its explanation are
            // shown and the register button starts disabled until the validation group reports
            // valid input.
            if (selectedCard != null && !selectedCard.isFirstAuthInfo()) {
                cardSecurityLyt.setVisibility(View.VISIBLE);
                securityExplain.setVisibility(View.VISIBLE);
                // 画面遷移時にcvvの入力値を保持できるようにする。
                String cvvValue = model.cvvValue;
                EditText cvv = findViewById(R.id.id_et_Security_new);
                cvv.setText(cvvValue);
                registButton.setEnabled(false);
            } else {
                cardSecurityLyt.setVisibility(View.GONE);
                securityExplain.setVisibility(View.GONE);
                registButton.setEnabled(true);
            }

        } else {
            chargeMethodLyt.setVisibility(View.GONE);
            // Fallback when no card is at the index: the member's name is formatted into the
            // greeting and the card area stays hidden.
            tvUname.setText(getString(R.string.unameTxt01, params.userName));
            defaultLyt.setVisibility(View.VISIBLE);
            myPageBtn.setOnClickListener(new MyPageClickListener(this));
        }

        // オートチャージ・アクティビティ用パーミッションランチャー:
        // OSが13以降の際、通知機能において分岐処理で使用する
        permissionLauncher = NotificationPermissionDialogs.registerRationaleLauncher(this, new PermissionResultCallback
                (this));
        // オートチャージ・アクティビティ用PUSH許可設定値アクティビティを開くためのランチャー:
        // OSが13以降の際、通知機能において分岐処理で使用する
        settingsLauncher = NotificationPermissionDialogs.registerPermissionLauncher(this, new SettingsResultCallback(this));

        // This is the same view as the injected registButton, looked up again by id.
        Button cardRegisterButton = findViewById(R.id.id_btn_card_register);
        // Mirrors the condition in the card branch; when no CVV is needed, validationManager stays
        // null until the radio listener creates one.
        if (selectedCard != null && !selectedCard.isFirstAuthInfo()) {
            validationManager = new ValidationGroup();
            validationManager.addListener(new ButtonEnableCallback(cardRegisterButton));
            // Must come after the group is created, because the new validator registers itself
            // into validationManager.
            createCvvValidator();
        }

        //----------------------------------
        //  オートチャージ.
        //----------------------------------
        RadioGroup autoChargeRg = findViewById(R.id.csc_in1_rg_ac);
        TextView autoChargeExplainTv = findViewById(R.id.tv_ac_explain);
        RadioButton autochargeNoRb = findViewById(R.id.csc_in1_rb_no_ac);
        RadioButton autochargeYesRb = findViewById(R.id.csc_in1_rb_ac);
        // Only the user's choice triggers this listener here, since onCreate checks no radio
        // button itself; the listener rebuilds validation and the amount inputs each time.
        autoChargeRg.setOnCheckedChangeListener(new AutoChargeCheckedChangeListener());
        // When auto-charge is already on, the two choices read as keeping or changing the amounts;
        // otherwise they read as not setting or setting it up.
        if (AutoChargeSettings.isAutoChargeEnabled(this)) {
            autoChargeExplainTv.setText(R.string.cscTxt03);
            autochargeNoRb.setText(R.string.btn_txt_no_change);
            autochargeYesRb.setText(R.string.btn_txt_change_ac_amt);
        } else {
            autoChargeExplainTv.setText(R.string.cscTxt02);
            autochargeNoRb.setText(R.string.btn_not_setting);
            autochargeYesRb.setText(R.string.btn_setting);
        }
        // 照会ボタン.
        ImageButton showAutoChargeInfoIb = findViewById(R.id.csc_ib_question_wht);
        // The question button opens the auto-charge explanation through its own listener.
        showAutoChargeInfoIb.setOnClickListener(new QuestionClickListener(this));
        //-----------------------------------
        // 決定ボタン.
        //-----------------------------------
        cardRegisterButton.setOnClickListener(new RegistrationButtonOnClickListener(this,
                (selectedCard != null && selectedCard.isFirstAuthInfo())));

        // Tapping the card area goes back to card selection through the shared listener.
        findViewById(R.id.card_select).setOnClickListener(new CardSelectClickListener(this));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The model is saved, including input1Params and selectedIndex; the typed CVV is cleared first.
        model.cvvValue = "";
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }

    /**
     * Rules: 3 to 4 half-width digits, never empty; for example "12" fails the 3 minimum and
     * "12345" exceeds the 4 maximum. validationManager must already exist, because the validator
     * is added to it. The new validator also replaces any earlier watcher on the field, and it is
     * returned so callers can validate it at once.
     */
    public final Validatable createCvvValidator() {
        final EditText cvv = findViewById(R.id.id_et_Security_new);
        ValidationConfig cvvRule = new ValidationConfig();
        cvvRule.setMaxLength(4);
        cvvRule.setMinLength(3);
        cvvRule.setNullable(false);
        cvvRule.setValidateType(ValidateType.HALF_NUMBER);
        EditTextValidator cvvListener = new EditTextValidator
                (cvv, cvvRule, validationManager, new CvvValidationListener
                        (this));
        validationManager.addValidator(cvvListener, false);
        // Detaching the old watcher keeps a single validator on the field, tied to the current
        // group.
        if (cvvTextWatcher != null) {
            cvv.removeTextChangedListener(cvvTextWatcher);
        }
        cvvTextWatcher = cvvListener;
        cvv.addTextChangedListener(cvvListener);
        return cvvListener;
    }

    /**
     * Second link of the chain: answers the CVV tokenization request sent by submitCvv, then
     * passes the returned CVV token on to card authorization, whose callback carries the chain
     * further.
     */
    public static final class CvvAuthCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<ChargeConfigInfoConfirmNew> activityRef;

        public CvvAuthCallback(ChargeConfigInfoConfirmNew activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onStart(Context commonContext, ApiRequest sendParam, ApiAsyncTask
                apiCall) {
            ChargeConfigInfoConfirmNew activity = activityRef.get();
            // Nothing is shown here; the non-cancelable progress opened in handleClick stays up
            // while this request runs.
            if (activity == null || activity.isFinishing()) {
                return;
            }
        }

        @Override
        public final void onSuccess(ApiResponse receiveParam, Context commonContext,
                ApiRequest
                sendParam) {
            TimestampedResult response = (TimestampedResult) receiveParam;
            ChargeConfigInfoConfirmNew activity = activityRef.get();
            // A collected or finishing activity means the result is dropped and no further request
            // is sent.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            ChargeSettingModel model = activity.model;
            if (model != null) {
                // The CVV token goes out with the card number data from params, the current access
                // token and the selected card; the next step's callback is AuthUuCardCallback.
                String cvvToken = response.getCardTokenInfo().getCvvToken();
                ChargeSettingModel.ChargeSettingParams params = model
                        .input1Params;
                BankChargeRequester.authUuCardWithRaeToken(
                        activity.getApplicationContext(),
                        new AuthUuCardCallback(activity),
                        params.getEdyNo(),
                        params.getIdm(),
                        params.accessToken,
                        cvvToken,
                        activity.selectedCard
                );
            }
        }

        @Override
        public final void onFailure(ApiResponse receiveParam, Context commonContext,
                ApiRequest
                sendParam) {
            TimestampedResult response = (TimestampedResult) receiveParam;
            ChargeConfigInfoConfirmNew activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // On failure the progress is closed, the error is handled by the page-view error
            // handler, and the CVV is wiped so the user has to type it again.
            ProgressHelper.dismiss(activity);
            PvErrorHandler.handlePvError(activity, (ServiceResponse) response);
            clearCvv(activity);
        }
    }

    /**
     * Maps each validation result onto the CVV error view under the field, and marks the field's
     * own error state.
     */
    public static final class CvvValidationListener implements ValidationCallback {
        public final WeakReference<ChargeConfigInfoConfirmNew> activityRef;

        public CvvValidationListener(ChargeConfigInfoConfirmNew activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onValidated(boolean isValid, ValidationError error, ValidationConfig
                rule, String
                errorMessage)
        {
            ChargeConfigInfoConfirmNew activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            EditText cvv = activity.findViewById(R.id.id_et_Security_new);
            View cvvErrorView = activity.findViewById(R.id.id_errmsg_cvv);
            if(isValid) {
                cvvErrorView.setVisibility(View.GONE);
            }else{
                TextView errorMessageView = cvvErrorView.findViewById(R.id.errmsg);
                String message = "";
                // Three error kinds have their own security-code messages; any other kind leaves
                // the message empty while still showing the error view.
                switch (error){
                    case VALIDATE_TYPE_ERROR:
                        message = activity.getString(R.string.CrErrMsg_SecCode_TypeErr);
                        break;
                    case LENGTH_UNMATCH:
                        message = activity.getString(R.string.CrErrMsg_SecCode_LengthUnmatch);
                        break;
                    case REQUIRED:
                        message = activity.getString(R.string.CrErrMsg_SecCode_Empty);
                        break;
                }
                errorMessageView.setText(message);
                cvvErrorView.setVisibility(View.VISIBLE);
            }
            // The field's error marking follows isValid on both paths, separately from the message
            // view.
            ErrorIndicator.setErrorState(cvv, isValid);
        }
    }

    /**
     * Lets the validation group switch the register button on and off; it holds the button weakly
     * so that an outlived group does not keep the view alive.
     */
    public static final class ButtonEnableCallback implements ValidationStateListener {
        public final WeakReference<Button> buttonRef;
        public ButtonEnableCallback(Button button) {
            this.buttonRef = new WeakReference<>(button);
        }
        @Override
        public final void onInvalid() {
            Button button = buttonRef.get();
            if (button == null) {
                return;
            }
            button.setEnabled(false);
        }
        @Override
        public final void onValid() {
            Button button = buttonRef.get();
            if (button == null) {
                return;
            }
            button.setEnabled(true);
        }
    }

    /**
     * Receives the amount fragment's view id from setupAmountFragment and uses it to look the
     * fragment up again when a spinner value is confirmed.
     */
    public static final class AutoChargeAmountCallback implements
            AutoChargeAmountInputFragment.AmountConfirmListener {
        public final int cardIndex;
        public AutoChargeAmountCallback(int cardIndex) {
            this.cardIndex = cardIndex;
        }
        @Override
        public final void onAmountConfirmed(FragmentActivity mActivity, boolean isValid, boolean forceClear) {
            ChargeConfigInfoConfirmNew activity = (ChargeConfigInfoConfirmNew) mActivity;
            // A forced clear skips validation; otherwise the fragment's result is fed into
            // whichever validation group is current at that moment.
            if(!forceClear) {
                AutoChargeAmountInputFragment fragment =
                        (AutoChargeAmountInputFragment) activity.getSupportFragmentManager()
                        .findFragmentById(cardIndex);
                activity.validationManager.validateFragment(fragment,isValid);
            }
        }
    }

    /**
     * Third link: shows a non-cancelable progress when card authorization starts and, on success,
     * asks the server to set the charge method for the selected card.
     */
    public static final class AuthUuCardCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<ChargeConfigInfoConfirmNew> activityRef;
        public AuthUuCardCallback(ChargeConfigInfoConfirmNew activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onStart(Context commonContext, ApiRequest sendParam, ApiAsyncTask
                apiCall) {
            ChargeConfigInfoConfirmNew activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The default progress text comes from ErrorHandler; cancelable false keeps the user
            // from dismissing it while the chain runs.
            ConfirmDialogParams params = new ConfirmDialogParams(); ErrorHandler.setDefaultProgress(params, commonContext);
            params.cancelable = false;
            ProgressHelper.show(activity, params);
        }

        @Override
        public final void onSuccess(ApiResponse receiveParam, Context commonContext, ApiRequest sendParam) {
            // The response's initial-lock flag becomes navigateOnSuccess for the next callback,
            // and that flag later picks the completion screen.
            ChargeAuthUuCardResultBean result = (ChargeAuthUuCardResultBean) receiveParam;
            ChargeAuthUuCardRequestBeanNew request = (ChargeAuthUuCardRequestBeanNew) sendParam;
            ChargeConfigInfoConfirmNew activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            ChargeSettingModel model = activity.model;
            if (model != null) {
                ChargeSettingModel.ChargeSettingParams params = model.input1Params;
                // The token sent is the one echoed back by the auth request, not a field of
                // params; params.infoList.get(params.selectedIndex) relies on the same index that
                // located selectedCard.
                BankChargeRequester.setChargeMethodWithRaeToken(activity.getApplicationContext(), new ChargeMethodCallback(activity, result.isInitialLocked() ), params.getEdyNo(), params.getIdm(), params.chargeMethodType, params.rakutenId, request.getRaeAccessToken(), params.infoList.get(params.selectedIndex), "");
            }
        }

        @Override
        public final void onFailure(ApiResponse receiveParam, Context commonContext, ApiRequest sendParam) {
            ChargeAuthUuCardResultBean result = (ChargeAuthUuCardResultBean) receiveParam;
            ChargeConfigInfoConfirmNew activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The CVV is cleared before the error dialog, so a retry needs a fresh entry.
            clearCvv(activity);
            ErrorHandler.showErrorWithDialog(activity, result, null, null);
        }
    }

    /**
     * Fourth link: after the charge method is set, it either sends the auto-charge setting or ends
     * the flow on a completion screen chosen by navigateOnSuccess.
     */
    public static final class ChargeMethodCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<ChargeConfigInfoConfirmNew> activityRef;
        public final boolean navigateOnSuccess;

        public ChargeMethodCallback(ChargeConfigInfoConfirmNew activity, boolean navigateOnSuccess) {
            this.activityRef = new WeakReference<>(activity);
            this.navigateOnSuccess = navigateOnSuccess;
        }

        @Override
        public final void onStart(Context commonContext, ApiRequest sendParam, ApiAsyncTask apiCall) {
        }

        @Override
        public final void onSuccess(ApiResponse receiveParam, Context commonContext, ApiRequest sendParam) {
            ChargeConfigInfoConfirmNew activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            ChargeSettingModel model = activity.model;
            if (model != null) {
                ChargeSettingModel.ChargeSettingParams params = model.input1Params;
                // The commission-fee notice is marked as seen on every successful method change,
                // whether or not auto-charge follows.
                BankChargeHelper.setCommissionFeeNotified(commonContext);
                // Example: the user picked "no" (autoCharge false) while auto-charge is already
                // enabled, so the stored threshold, amount and daily limit are sent again with the
                // card charge type. When the user picked "yes", the spinner values saved in the
                // model by handleClick are sent.
                if (model.autoCharge || AutoChargeSettings.isAutoChargeEnabled(commonContext)) {
                    int autoChargeThreshold, autoChargeAmount, autoChargeLimit;
                    if (model.autoCharge) {
                        autoChargeThreshold = model.autoChargeThreshold;
                        autoChargeAmount = model.autoChargeAmount;
                        autoChargeLimit = model.autoChargeLimit;
                    } else {
                        // 保存済みのオートチャージ設定値を送信する。
                        autoChargeThreshold = AutoChargeSettings.getAutoChargeThreshold(commonContext);
                        autoChargeAmount = AutoChargeSettings.getAutoChargeAmount(commonContext);
                        autoChargeLimit = AutoChargeSettings.getAutoChargeDailyLimit(commonContext);
                    }
                    // The refresh token and expiry come from params, where LoginCallback stored
                    // them after a login.
                    AutoChargeRequester.setAutoChargeWithRaeToken(
                            activity.getApplicationContext(),
                            new AutoChargeSetCallback( activity, navigateOnSuccess ),
                            params.getEdyNo(),
                            params.getIdm(),
                            ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE,
                            autoChargeThreshold,
                            autoChargeAmount,
                            autoChargeLimit,
                            "",
                            params.accessToken,
                            params.refreshToken,
                            params.expiresIn);
                } else {
                    // With no auto-charge involved the chain ends here: the progress closes and
                    // either the initial-lock completion screen or the normal completion screen
                    // opens.
                    ProgressHelper.dismiss(activity);
                    if(navigateOnSuccess){
                        Intent intent = new Intent(activity, ChargeConfigRidCompleteInitLock.class);
                        activity.startActivity(intent);
                    }else {
                        ChargeConfigInfoConfirmNew.navigateToComplete(activity);
                    }
                }
            }
        }

        @Override
        public final void onFailure(ApiResponse receiveParam, Context commonContext, ApiRequest sendParam) {
            ChargeSetChargeMethodResultBean result = (ChargeSetChargeMethodResultBean) receiveParam;
            ChargeConfigInfoConfirmNew activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // The same cleanup as the authorization failure: wipe the CVV, then show the error
            // dialog built from the result.
            clearCvv(activity);
            ErrorHandler.showErrorWithDialog(activity, result, null, null);
        }
    }

    /**
     * Last link: saves auto-charge locally once the server accepts it, then opens the matching
     * completion screen.
     */
    public static final class AutoChargeSetCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<ChargeConfigInfoConfirmNew> activityRef;
        public final boolean navigateOnSuccess;

        public AutoChargeSetCallback(ChargeConfigInfoConfirmNew activity, boolean navigateOnSuccess) {
            this.activityRef = new WeakReference<>(activity);
            this.navigateOnSuccess = navigateOnSuccess;
        }

        @Override
        public final void onStart(Context commonContext, ApiRequest sendParam, ApiAsyncTask apiCall) {
        }

        @Override
        public final void onSuccess(ApiResponse receiveParam, Context commonContext, ApiRequest sendParam) {
            ChargeConfigInfoConfirmNew activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            ChargeSettingModel model = activity.model;
            if (model == null) {
                return;
            }
            // The progress is closed before any screen opens, on both branches below.
            ProgressHelper.dismiss(activity);
            if (model.autoCharge) {
                // Queues the auto-charge work under its tag, clears the stored next-alarm time,
                // and stores the enabled state with the model's amounts and the card charge type.
                WorkScheduler.enqueueTask("TAG_AUTO_CHARGE");
                AppPrefs.PrefKey.NEXT_ALARM_AC.getManipulator().put(null, AppPrefs.getInstance(commonContext));
                AutoChargeSettings.saveAutoChargeSettings(commonContext, Boolean.TRUE, model.autoChargeThreshold, ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE.getValue(), model.autoChargeAmount, model.autoChargeLimit);

                if(navigateOnSuccess) {
                    // The one-day-later job is scheduled only on the initial-lock path.
                    ChargeScheduler.scheduleIfNeeded(commonContext, ChargeScheduler.ChargeJob.AUTO_CHARGE_1DAY_LATER, true);
                }

                //complete activity
                ChargeSettingModel.ChargeSettingParams oldParams = model.input1Params;

                ResponseHolder.ResponseBody params = new ResponseHolder.ResponseBody();
                // A new response body is filled from input1Params by BaseRecord.copyFrom, and the
                // fields below are then overridden for the completion screen.
                BaseRecord.copyFrom(oldParams, params);
                params.info = ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE;

                // The request code is set to 0 here, matching navigateToComplete.
                params.count = 0;

                // The same flag is passed on as done, so the completion screen knows which path led
                // to it.
                params.done = navigateOnSuccess;

                AutoChargeSettingComplete.start(activity, params);
            } else {
                // When the user did not choose auto-charge, only the stored charge type is
                // updated; the amounts already stored are left as they are.
                AutoChargeSettings.setChargeType(commonContext, ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE);
                if(navigateOnSuccess){
                    Intent intent = new Intent(activity, ChargeConfigRidCompleteInitLock.class);
                    activity.startActivity(intent);
                }else {
                    ChargeConfigInfoConfirmNew.navigateToComplete(activity);
                }
            }
        }

        @Override
        public final void onFailure(ApiResponse receiveParam, Context commonContext, ApiRequest sendParam) {
            AutoChargeSetResultBean result = (AutoChargeSetResultBean) receiveParam;
            ChargeConfigInfoConfirmNew activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Local auto-charge is switched off on every failure that reaches this point, before
            // the error is handled.
            AutoChargeSettings.setAutoChargeEnabled(commonContext, false);
            ErrorHandler.ErrorAction errorAction = ErrorHandler.resolveErrorAction(result);
            // Only the plain error-dialog case gets the auto-charge error dialog; its positive
            // button goes on to the same completion screen as success, because the charge method
            // has already been set. Other actions go to ErrorHandler.showError.
            if (errorAction == ErrorHandler.ErrorAction.ERROR_DIALOG) {
                ProgressHelper.dismiss(activity);
                DialogParams params = new DialogParams();
                ChargeDialogHelper.setupAutoChargeErrorDialog(params, commonContext, new DialogPositiveListener(navigateOnSuccess));
                DialogShower.show(activity, params);
                return;
            }
            ErrorHandler.showError(activity, result, errorAction);
        }

    }

    /**
     * Holds only the path flag and receives the activity at click time, so the dialog keeps no
     * reference to a particular activity instance.
     */
    public static final class DialogPositiveListener implements SerializableDialogButtonClickListener {

        public final boolean navigateOnSuccess;

        public DialogPositiveListener(boolean navigateOnSuccess) {
            this.navigateOnSuccess = navigateOnSuccess;
        }

        @Override
        public final void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            // The cast requires that the dialog is shown from this activity, as
            // AutoChargeSetCallback does.
            ChargeConfigInfoConfirmNew confirmActivity = (ChargeConfigInfoConfirmNew) activity;
            if (navigateOnSuccess) {
                Intent intent = new Intent(confirmActivity, ChargeConfigRidCompleteInitLock.class);
                confirmActivity.startActivity(intent);
            } else {
                ChargeConfigInfoConfirmNew.navigateToComplete(confirmActivity);
            }
        }
    }

    /**
     * A non-static inner class, because it reads and replaces the activity's model, selectedCard
     * and validationManager directly.
     */
    public final class AutoChargeCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public final void onCheckedChanged(RadioGroup group, int checkedId) {

            // 選択中のオートチャージ情報を取り出す.
            ChargeSettingModel params = model;
            View thresholdFragmentView = ChargeConfigInfoConfirmNew.this.findViewById(R.id.csc_ac_amount);
            View dailyLimitFragmentView = ChargeConfigInfoConfirmNew.this.findViewById(R.id.csc_ac_daily_limit);
            Button registButton = ChargeConfigInfoConfirmNew.this.findViewById(R.id.id_btn_card_register);
            LinearLayout achgSettingPasswordLyt = ChargeConfigInfoConfirmNew.this.findViewById(R.id.lay_achgset_pwd);
            // "No" branch: hides the amounts and the password area. Without a CVV the button is
            // enabled at once; with one, a fresh group holding only the CVV validator is built and
            // run against the current text, so any fragment validators from an earlier "yes" drop
            // out.
            if (checkedId == R.id.csc_in1_rb_no_ac) {
                params.autoCharge = false;
                // 金額の選択肢を非表示にする.
                thresholdFragmentView.setVisibility(View.GONE);
                dailyLimitFragmentView.setVisibility(View.GONE);
                achgSettingPasswordLyt.setVisibility(View.GONE);
                if(selectedCard == null || selectedCard.isFirstAuthInfo()){
                    registButton.setEnabled(true);
                }else{
                    ChargeConfigInfoConfirmNew.this.validationManager = new ValidationGroup();
                    ChargeConfigInfoConfirmNew.this.validationManager.addListener(new ButtonEnableCallback(registButton));
                    Validatable cvvListener = createCvvValidator();
                    // Disabled first, then validate can turn it back on through
                    // ButtonEnableCallback when the existing CVV passes.
                    registButton.setEnabled(false);
                    ChargeConfigInfoConfirmNew.this.validationManager.validate(cvvListener);
                }
            } else {
                // The button stays off until the amount fragments, and the CVV if needed, report
                // valid through the new group.
                registButton.setEnabled(false);
                // オートチャージ利用を選択した場合の画面イベント処理.
                params.autoCharge = true;
                // 金額の選択肢を表示する.
                thresholdFragmentView.setSelected(false);
                dailyLimitFragmentView.setSelected(false);
                thresholdFragmentView.setVisibility(View.VISIBLE);
                dailyLimitFragmentView.setVisibility(View.VISIBLE);

                // 前回入力時の値を設定.
                AppPrefs config = AppPrefs.getInstance(getApplicationContext());
                // The stored auto-charge flag decides both how the spinners are filled and whether
                // the last saved selections are restored below.
                boolean isUuAutoCharge = (Boolean) AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().get(config);
                // The defaults are 25000 for threshold and charge amount and 50000 for the daily
                // limit; each call also attaches the fragment's confirm callback.
                AutoChargeAmountInputFragment threshold =  setupAmountFragment(ChargeConfigInfoConfirmNew.this, R.id.fgmt_ac_setting_threshold_amount , 25000, getString(R.string.atcsTxt01), isUuAutoCharge);
                AutoChargeAmountInputFragment amount = setupAmountFragment(ChargeConfigInfoConfirmNew.this, R.id.fgmt_ac_setting_charge_amount, 25000, getString(R.string.atcsTxt02), isUuAutoCharge);
                AutoChargeAmountInputFragment limit = setupAmountFragment(ChargeConfigInfoConfirmNew.this, R.id.fgmt_ac_setting_charge_limit, 50000, getString(R.string.unit_jp_en), isUuAutoCharge);

                if(isUuAutoCharge) {
                    AutoChargeFlow.INSTANCE.restoreSpinnerSelection(ChargeConfigInfoConfirmNew.this, R.id.fgmt_ac_setting_threshold_amount, AppPrefs.PrefKey.AC_THRESHOLD);
                    AutoChargeFlow.INSTANCE.restoreSpinnerSelection(ChargeConfigInfoConfirmNew.this, R.id.fgmt_ac_setting_charge_amount, AppPrefs.PrefKey.AC_AMOUNT);
                    AutoChargeFlow.INSTANCE.restoreSpinnerSelection(ChargeConfigInfoConfirmNew.this, R.id.fgmt_ac_setting_charge_limit, AppPrefs.PrefKey.AC_DAILY_LIMIT);
                }
                // リスナーを差し替える.
                ChargeConfigInfoConfirmNew.this.validationManager = new ValidationGroup();
                ChargeConfigInfoConfirmNew.this.validationManager.addListener(new ButtonEnableCallback(registButton));
                ChargeConfigInfoConfirmNew.this.validationManager.addValidator(threshold, false);
                ChargeConfigInfoConfirmNew.this.validationManager.addValidator(amount, false);
                ChargeConfigInfoConfirmNew.this.validationManager.addValidator(limit, false);
                // The CVV is validated right away, so text typed before the switch still counts.
                if(selectedCard != null && !selectedCard.isFirstAuthInfo()){
                    Validatable cvvListener = createCvvValidator();
                    ChargeConfigInfoConfirmNew.this.validationManager.validate(cvvListener);
                }

                // パスワード入力欄の表示制御
                ChargeConfigInfoConfirmNew.this.startAchgSettingPasswordLayout(params.input1Params, ChargeConfigInfoConfirmNew.this);
            }
        }
    }

    /**
     * Precondition: a fragment of this type must exist under id, or the cast result is null and
     * the listener assignment throws. Passes the id to the callback so it can find the fragment
     * again, fills the spinner using the visible flag and default value, and sets the label inside
     * the container.
     */
    public static AutoChargeAmountInputFragment setupAmountFragment(ChargeConfigInfoConfirmNew activity, int id, int defaultValue, String label, boolean visible) {
        AutoChargeAmountInputFragment gmt =
                (AutoChargeAmountInputFragment) activity.getSupportFragmentManager()
                .findFragmentById(id);
        gmt.eventListener = new AutoChargeAmountCallback(id);
        gmt.populateAmountSpinner(visible, defaultValue);
        ((TextView)activity.findViewById(id).findViewById(R.id.tv_ac_set_amount)).setText(label);
        return gmt;
    }

    /**
     * When input1Params.rid is set, the password the user just typed is used; otherwise the stored
     * password is used. The flag is handed to LoginCallback as its navigateOnSuccess, and that
     * decides whether a login success submits the CVV (false) or sets the charge method directly
     * (true).
     */
    public final void authenticate(boolean isAutoCharge) {
        if(model.input1Params.rid){
            EditText passwordEditText = findViewById(R.id.et_acset_password);
            String password = passwordEditText.getText().toString();
            ChargeConfigInfoConfirmNew.LoginCallback callback =
                    new ChargeConfigInfoConfirmNew.LoginCallback(this, isAutoCharge);
            CreditCardChargeRequester.request(this, model.input1Params.rakutenId, password, callback);
        }else {
            ChargeConfigInfoConfirmNew.LoginCallback callback =
                    new ChargeConfigInfoConfirmNew.LoginCallback(this, isAutoCharge);
            ChargeSettingModel.ChargeSettingParams params = model.input1Params;
            CreditCardChargeRequester.request(
                    ChargeConfigInfoConfirmNew.this, params.rakutenId, params.rakutenPassword, callback);
        }
    }

    /**
     * The password area is shown only when params exist and rid is set. The ID row is hidden for
     * SERVICE_CREDIT_CARD_CHARGE and shown with the formatted ID for other methods. The password
     * rules also depend on the method, and the checkbox gets a listener that toggles whether the
     * password is visible.
     */
    private void startAchgSettingPasswordLayout(ChargeSettingModel.ChargeSettingParams params, ChargeConfigInfoConfirmNew activity) {
        LinearLayout achgSettingPasswordLyt = activity.findViewById(R.id.lay_achgset_pwd);
        if(params != null && params.rid) {
            achgSettingPasswordLyt.setVisibility(View.VISIBLE);
            ChargeSetting chargeMethodType = params.chargeMethodType;
            TextView rakutenIdTv = activity.findViewById(R.id.tv_acset_pwd_rakutenid);
            TextView rakutenIdLabelTv = activity.findViewById(R.id.tv_acset_pwd_rakutenid_title);
            if(chargeMethodType == ChargeSetting.SERVICE_CREDIT_CARD_CHARGE){
                rakutenIdLabelTv.setVisibility(View.GONE);
                rakutenIdTv.setVisibility(View.GONE);
            }else{
                rakutenIdLabelTv.setVisibility(View.VISIBLE);
                rakutenIdTv.setVisibility(View.VISIBLE);
                rakutenIdTv.setText(HtmlTextHelper.formatRakutenId(params.rakutenId));
            }

            ChargeSetting chargeMethodType_1 = params.chargeMethodType;
            EditText achgSettingPasswordEt = activity.findViewById(R.id.et_acset_password);
            ValidationErrorView achgSettingPasswordError = activity.findViewById(R.id.ac_setting_vev_password);
            // Any earlier error is hidden each time the area is set up.
            achgSettingPasswordError.setVisibility(View.GONE);
            // The service card method uses the user-registration password type with the length
            // bounds 12 and 4; every other method uses alphanumeric input with the bounds 128 and
            // 1.
            if(chargeMethodType_1 == ChargeSetting.SERVICE_CREDIT_CARD_CHARGE){
                ValidateType param_rid = ValidateType.PASSWORD_USER_REGIST;
                ErrorIndicator.show(achgSettingPasswordEt ,
                        achgSettingPasswordError,
                        activity.validationManager,
                        activity.getString(R.string.alphanumeric_hyphen_underscore) , 12, 4 ,
                        param_rid);
            }else{
                ErrorIndicator.show(achgSettingPasswordEt ,
                        achgSettingPasswordError,
                        activity.validationManager,
                        achgSettingPasswordEt.getContext().getString(R.string.alphanumeric),
                        128,
                        1,
                        ValidateType.RAKUTEN_AUTH);
            }

            CheckBox passwordCheckBox = activity.findViewById(R.id.cb_ac_setting_password);
            passwordCheckBox.setOnCheckedChangeListener(new PasswordVisibilityListener(achgSettingPasswordEt));
        }else{
            achgSettingPasswordLyt.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the password field's input type when the checkbox changes; it holds the field
     * weakly.
     */
    public static final class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
        public final WeakReference<EditText> textRef;

        public PasswordVisibilityListener(EditText editText) {
            this.textRef = new WeakReference<>(editText);
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            EditText editText = textRef.get();
            if(editText == null){
                return;
            }
            if (isChecked) {
                InputMethod.ALPHABET.setInputMethodTypeToEditText(editText, false);
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text on both paths.
                editText.setSelection(editText.getText().length());
            }else{
                InputMethod.ALPHABET.setInputMethodTypeToEditText(editText, true);
                editText.setSelection(editText.getText().length());
            }
        }
    }

    /**
     * First link when a login is needed: stores the new tokens and then either starts CVV
     * submission or sets the charge method directly, depending on navigateOnSuccess.
     */
    public static final class LoginCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        public final WeakReference<ChargeConfigInfoConfirmNew> activityRef;
        public final boolean navigateOnSuccess;

        public LoginCallback(ChargeConfigInfoConfirmNew activity, boolean navigateOnSuccess) {
            this.activityRef = new WeakReference<>(activity);
            this.navigateOnSuccess = navigateOnSuccess;
        }

        @Override
        public final void onStart(Context commonContext, ApiRequest sendParam, ApiAsyncTask apiCall) {
        }

        @Override
        public final void onSuccess(ApiResponse receiveParam, Context commonContext, ApiRequest sendParam) {
            TokenResult result = (AuthTokenResponse) receiveParam;
            ChargeConfigInfoConfirmNew activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            ChargeSettingModel model = activity.model;
            if (model != null) {
                ChargeSettingModel.ChargeSettingParams params = model.input1Params;
                // The access token, refresh token and expiry are written into input1Params, where
                // the method-setting and auto-charge requests read them later.
                params.accessToken = result.getAccessToken();
                model.input1Params.refreshToken = result.getRefreshToken();
                model.input1Params.expiresIn = result.getExpiresIn();
                // false: continue with CVV tokenization. true: skip the CVV and set the charge
                // method with the new token, passing false so that a plain method change ends on
                // the normal completion screen.
                if(!navigateOnSuccess){
                    submitCvv(activity);
                } else {
                    BankChargeRequester.setChargeMethodWithRaeToken(activity.getApplicationContext(), new ChargeMethodCallback(activity, false), params.getEdyNo(), params.getIdm(), params.chargeMethodType, params.rakutenId, params.accessToken, params.infoList.get(params.selectedIndex), "");
                }
            }
        }

        @Override
        public final void onFailure(ApiResponse receiveParam, Context commonContext, ApiRequest sendParam) {
            ChargeConfigInfoConfirmNew activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The progress is closed first on every failure, so each of the screens or dialogs
            // below appears without it.
            ProgressHelper.dismiss(activity);
            ErrorHandler.ErrorAction errorAction =
                    ErrorHandler.resolveErrorAction((jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse) receiveParam);
            switch (errorAction) {
                case ERROR_DIALOG:
                    DialogParams params = new DialogParams();
                    ErrorHandler.setDefaultErrorDialog(params, commonContext);
                    DialogShower.show(activity, params);
                    break;
                case MOVE_TO_COMMON_ERROR_SCREEN:
                    // Example: a 400 response, or no response at all, shows the ID/password error
                    // dialog instead of moving to the common error screen.
                    if(receiveParam == null || receiveParam.getHttpResponseCode() == 400){
                        DialogParams alertDialogParams = new DialogParams();
                        alertDialogParams.message = activity.getString(R.string.blDialogIdPwErrorMessage);
                        alertDialogParams.positiveLabel = activity.getString(R.string.ok_button);
                        DialogShower.show(activity, alertDialogParams);
                    } else {
                        ErrorHandler.moveToCommonErrorScreen(activity, (jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse) receiveParam);
                    }
                    break;
                case MOVE_TO_MAINTENANCE_SCREEN:
                    SystemErrorMaintenanceActivity.start(activity, false);
                    break;
                default:
                    break;
            }
            // Whatever the action, the CVV and the typed password are wiped afterwards, so a retry
            // starts from empty fields.
            clearCvv(activity);
            activity.model.cvvValue = "";
            EditText achgSettingPasswordEt = activity.findViewById(R.id.et_acset_password);
            achgSettingPasswordEt.setText("");
        }
    }

    /**
     * 登録ボタン押下時の処理.
     */
    public static final class RegistrationButtonOnClickListener implements View.OnClickListener {

        /**
         * Built once in the static block below to describe onClick, and passed to ClickAdvice on
         * every click.
         */
        public static Invocation.InvocationTarget ajc$tjp_0;
        public final WeakReference<ChargeConfigInfoConfirmNew> activityRef;
        /**
         * True when the selected card already has first-auth info; it chooses between the CVV path
         * and setting the charge method directly.
         */
        public final boolean initialLocked;

        static {
            SignatureFactory factory = new SignatureFactory(RegistrationButtonOnClickListener.class, "ChargeConfigInfoConfirmNew.java");
            ajc$tjp_0 = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirmNew$RegistrationButtonOnClickListener", "android.view.View", "v", "void"), 523);
        }

        public RegistrationButtonOnClickListener(ChargeConfigInfoConfirmNew evt, boolean initialLocked) {
            this.activityRef = new WeakReference<>(evt);
            this.initialLocked = initialLocked;
        }

        /**
         * Opens a non-cancelable progress first and then follows one route. With auto-charge
         * chosen, it reads the three spinners into the model and may stop on the limit check, the
         * eco-mode dialog or a notification-permission dialog; otherwise it calls authenticate.
         * Without auto-charge, it logs in when auto-charge is already enabled, else submits the
         * CVV, else sets the charge method directly.
         */
        public static final void handleClick(RegistrationButtonOnClickListener listener) {
            ChargeConfigInfoConfirmNew activity = listener.activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            ChargeSettingModel model = activity.model;
            if (model == null) {
                return;
            }
            ConfirmDialogParams progressParams = new ConfirmDialogParams();
            ErrorHandler.setDefaultProgress(progressParams, activity);
            progressParams.cancelable = false;
            ProgressHelper.show(activity, progressParams);
            if (model.autoCharge) {
                // Each spinner holds Integer items; the fragments must be present, as the "yes"
                // radio branch set them up.
                int threshold = (Integer) ((Spinner) ((AutoChargeAmountInputFragment) activity.getSupportFragmentManager()
                        .findFragmentById(R.id.fgmt_ac_setting_threshold_amount)).getView().findViewById(R.id.spinner))
                        .getSelectedItem();
                int amount = (Integer) ((Spinner) ((AutoChargeAmountInputFragment) activity.getSupportFragmentManager()
                        .findFragmentById(R.id.fgmt_ac_setting_charge_amount)).getView().findViewById(R.id.spinner))
                        .getSelectedItem();
                int limit = (Integer) ((Spinner) ((AutoChargeAmountInputFragment) activity.getSupportFragmentManager()
                        .findFragmentById(R.id.fgmt_ac_setting_charge_limit)).getView().findViewById(R.id.spinner))
                        .getSelectedItem();
                ChargeSettingModel currentModel = activity.model;
                currentModel.autoChargeThreshold = threshold;
                currentModel.autoChargeAmount = amount;
                currentModel.autoChargeLimit = limit;
                // 1日の上限金額がチャージ金額を下回る場合はエラー.
                if (model.autoChargeLimit < model.autoChargeAmount) {
                    // The progress shown above is added on commit; it is added now so the error hides it.
                    activity.getSupportFragmentManager().executePendingTransactions();
                    ChargeDialogHelper.showLimitError(activity);
                    return;
                }
                // エコモードアプリがインストールされているか確認する.
                boolean ecoModeInstalled = false;
                PackageManager packageManager = activity.getApplicationContext().getPackageManager();
                try {
                    // getPackageInfo throwing NameNotFoundException means the package is absent;
                    // returning normally means it is installed.
                    packageManager.getPackageInfo("jp.co.sharp.android.ecomode", 1);
                    ecoModeInstalled = true;
                } catch (PackageManager.NameNotFoundException e) {
                }
                if (ecoModeInstalled) {
                    // When the package is installed, the dialog's dismiss listener goes straight
                    // to CVV submission, so the notification and login steps below are skipped on
                    // that path.
                    ChargeDialogHelper.showEcoModeDialog(activity, new EcoModeDismissListener());
                    return;
                }
                boolean initialLocked = listener.initialLocked;
                // From API 33 a denied notification permission stops the flow here: with a
                // rationale allowed, the dialog leads to the settings app; otherwise the
                // push-permission dialog is shown. In both cases the dialog's listeners take over.
                if (Build.VERSION.SDK_INT >= 33 && NotificationPermissionDialogs.isNotificationPermissionDenied(activity)) {
                    if (activity.shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                        DialogParams dialogParams = new DialogParams();
                        dialogParams.message = activity.getString(R.string.dialog_lead_settings_app_for_notifications_permission_autocharge);
                        dialogParams.positiveLabel = activity.getString(R.string.dialog_lead_notification_receive);
                        dialogParams.positiveListener = new PermissionRationaleListener();
                        dialogParams.negativeLabel = activity.getString(R.string.edy_close_button);
                        dialogParams.negativeListener = new NotificationCloseListener(initialLocked);
                        dialogParams.cancelListener = new NotificationCancelListener(initialLocked);
                        DialogShower.show(activity, dialogParams);
                    } else {
                        DialogParams dialogParams = new DialogParams();
                        dialogParams.title = activity.getString(R.string.dialog_for_push_permission_title);
                        dialogParams.message = activity.getString(R.string.dialog_for_push_permission_message_autocharge);
                        dialogParams.positiveLabel = activity.getString(R.string.ok_button);
                        dialogParams.positiveListener = new PushPermissionOkListener();
                        dialogParams.cancelListener = new PushPermissionCancelListener();
                        DialogShower.show(activity, dialogParams);
                    }
                } else {
                    activity.authenticate(initialLocked);
                }
            } else {
                // Auto-charge is already on but unchanged, so a login with the stored ID and
                // password comes first; LoginCallback then continues according to initialLocked.
                if (AutoChargeSettings.isAutoChargeEnabled(activity)) {
                    LoginCallback callback = new LoginCallback(activity, listener.initialLocked);
                    ChargeSettingModel.ChargeSettingParams params = model.input1Params;
                    CreditCardChargeRequester.request(activity, params.rakutenId, params.rakutenPassword, callback);
                    return;
                }
                // A card without first-auth info goes through CVV tokenization; otherwise the
                // charge method is set with the token already in params.
                if (!listener.initialLocked) {
                    submitCvv(activity);
                } else {
                    ChargeSettingModel.ChargeSettingParams params = model.input1Params;
                    BankChargeRequester.setChargeMethodWithRaeToken(activity.getApplicationContext(), new ChargeMethodCallback(activity, false), params.getEdyNo(), params.getIdm(), params.chargeMethodType, params.rakutenId, params.accessToken,
                            params.infoList.get(params.selectedIndex), "");
                }
            }
        }

        /**
         * Accepted clicks record their time in ClickTimer.lastClickTime, a shared static that
         * every button using it reads, so a fast second tap anywhere is ignored. If the clock is
         * found to be earlier than the stored time, the stored time is pulled back to 500 ms
         * before now so it no longer lies in the future. Any exception is recorded and not
         * rethrown.
         */
        @Override
        public final void onClick(View v) {
            ClickAdvice.beforeClick(SignatureFactory.makeJoinPoint(ajc$tjp_0, this, this, v));
            try {
                if (ClickGuard.isClickable(ClickTimer.lastClickTime)) {
                    ClickTimer.lastClickTime = System.currentTimeMillis();
                    handleClick(this);
                } else {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis < ClickTimer.lastClickTime) {
                        ClickTimer.lastClickTime = currentTimeMillis - 500L;
                    }
                }
            } catch (Throwable th) {
                ErrorReporter.getInstance().recordException(th);
            }
        }
    }

    /**
     * Continues with CVV submission once the eco-mode dialog closes, whichever way it was closed.
     */
    public static final class EcoModeDismissListener implements SerializableDialogDismissListener {
        @Override
        public final void onDismiss(FragmentActivity mActivity, DialogInterface dialog) {
            ChargeConfigInfoConfirmNew activity = (ChargeConfigInfoConfirmNew) mActivity;
            submitCvv(activity);
        }
    }

    /**
     * Start of the tokenization chain: the typed CVV is kept in the model so onCreate can refill
     * the field, and is sent in a CvvInput request whose answer goes to CvvAuthCallback.
     */
    public static void submitCvv(ChargeConfigInfoConfirmNew activity){
        EditText cvv = activity.findViewById(R.id.id_et_Security_new);
        activity.model.cvvValue = cvv.getText().toString();
        CvvInput cvvRequestBean = new CvvInput();
        cvvRequestBean.setCvv(cvv.getText().toString());
        // CVVトークン化
        TimestampedRequests.send(activity,
                new CvvAuthCallback(activity), cvvRequestBean);
    }

    /**
     * Used by every failure callback, so a retry always starts with an empty CVV; setText notifies
     * the field's text watcher, so the CVV is checked again as empty.
     */
    public static void clearCvv(ChargeConfigInfoConfirmNew activity) {
        activity.model.cvvValue = "";
        EditText cvv = (EditText) activity.findViewById(R.id.id_et_Security_new);
        cvv.setText("");
    }

    /**
     * Copies input1Params into a result detail through BaseRecord.copyFrom and opens the normal
     * completion screen with it.
     */
    public static void navigateToComplete(ChargeConfigInfoConfirmNew activity) {
        ChargeSettingModel.ChargeSettingParams oldParams = activity.model.input1Params;

        ChargeResult.ChargeResultDetail params = new ChargeResult.ChargeResultDetail();
        BaseRecord.copyFrom(oldParams, params);
        // the request code is forced to 0 on this completion screen, as it is for the autocharge
        // completion.
        params.count = 0;

        ChargeConfigComplete.start(activity, params);
    }

}
