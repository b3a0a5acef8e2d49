/*
 * Drives the card-entry step of user registration. It fills the card number, expiry spinners and
 * security code either from the RegistrationParameter in the start intent or, after recreation,
 * from the saved CreditCardRegistrationState, and it wires validators that enable the confirm
 * button. On confirm it copies the inputs into the state and sends a card-authentication request,
 * whose callback opens either the user-information confirm screen or the card confirm screen. Side
 * paths fetch the accepted BIN code list in the background, scan a card with the camera through
 * card.io, toggle the auto-charge amount inputs and delete the stored card. Most callbacks hold
 * the activity through a WeakReference and stop when it is gone or finishing.
 */
package jp.belvevio.edyapp.android.view.servreg;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.aspect.ClickThrottleAspect;

import params.DialogParams;
import params.ConfirmDialogParams;
import app.charge.ErrorHandler;
import jp.belvevio.edyapp.android.common.fragment.launcher.AlertLauncher;
import jp.belvevio.edyapp.android.common.fragment.dialog.FragmentDialogLauncher;
import jp.belvevio.edyapp.android.common.fragment.listener.DialogClickListener;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MemberServiceAuthCreditCardRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MemberServiceGetCreditListRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceAuthCreditCardResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceGetCreditListResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceModifyResultBean;
import jp.belvevio.edyapp.android.common.network.task.NetworkProgressListener;
import jp.belvevio.edyapp.android.common.network.task.NetworkRequest;
import edy.net.request.ApiRequest;
import jp.belvevio.edyapp.android.common.network.task.NetworkRequestOwner;
import edy.net.request.ApiResponse;
import jp.belvevio.edyapp.android.common.util.ResponseErrorHandler;
import util.ClickGuard;
import app.charge.CardUtils;
import app.charge.PreferenceStore;
import jp.belvevio.edyapp.android.common.util.StringUtil;
import app.input.validation.ValidationStateListener;
import app.input.validation.ValidationConfig;
import app.input.validation.EditTextValidator;
import app.input.validation.ValidateType;
import app.input.validation.ValidationError;
import app.input.validation.ValidationGroup;
import app.input.validation.ValidationCallback;
import app.input.validation.Validatable;
import inputcheck.AmountValidation;
import indicator.ErrorIndicator;
import app.crashlytics.aspect.CrashlyticsAspect;
import jp.belvevio.edyapp.android.logic.autocharge.AutoChargeUtils;
import jp.belvevio.edyapp.android.logic.chargeinfo.ChargeInfoLoader;
import jp.belvevio.edyapp.android.logic.creditcard.ExpiryOptions;
import jp.belvevio.edyapp.android.logic.creditcard.model.CreditCardInfo;
import jp.belvevio.edyapp.android.model.servreg.CreditCardConfirmModel;
import jp.belvevio.edyapp.android.model.servreg.CreditCardRegistrationState;
import jp.belvevio.edyapp.android.model.servreg.userinfo.UserInformationConfirmExtra;
import jp.belvevio.edyapp.android.model.servreg.userinfo.UserInformationConfirmParams;
import jp.belvevio.edyapp.android.sitecatalyst.annotation.SiteCatalyst;
import jp.belvevio.edyapp.android.sitecatalyst.aspect.SiteCatalystAspect;
import jp.belvevio.edyapp.android.view.autocharge.fragment.AutoChargeAmountInputFragment;
import spinnerinput.SpinnerValidator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * クレジットカード情報入力画面の表示・制御.
 */
public class CreditCardRegistrationInput extends AppCompatActivity implements NetworkRequestOwner {

    private static Annotation onCreateAnnotation;
    /**
     * Static join-point descriptions for onCreate and for the scan button's onClick. They are
     * built once in the static block and wrapped into a JoinPoint on each call for the logging and
     * tracking aspects.
     */
    private static final JoinPoint.StaticPart ON_CREATE_JOIN_POINT;
    private static final JoinPoint.StaticPart CARD_IO_CLICK_JOIN_POINT;

    /**
     * Everything the screen needs after recreation: the start parameter, the user's card inputs
     * and the auto-charge amounts. onSaveInstanceState puts it into the Bundle and onCreate reads
     * it back, so it has to stay Serializable.
     */
    CreditCardRegistrationState registrationState;
    /**
     * Replaced by a new group on every setupValidators call. The confirm button follows it through
     * ButtonStateController.
     */
    private ValidationGroup validationGroup;
    /**
     * The AmountValidation rule added when auto-charge is switched on. The switch listener
     * validates it after each toggle.
     */
    private Validatable autoChargeRule;
    /**
     * The request most recently recorded by a callback, exposed through the NetworkRequestOwner
     * methods at the end of the class.
     */
    private NetworkRequest<?, ?> currentNetworkRequest;

    /**
     * Lets onActivityResult tell the card-scan result apart from other results.
     * REQUEST_CODE_PERMISSION does the same for the camera prompt in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_CARD_IO = 1;
    private static final int REQUEST_CODE_PERMISSION = 42;

    /**
     * Bundle key under which registrationState is saved. TRANSITION_PARAMETER is the Intent extra
     * key that start uses for the RegistrationParameter.
     */
    private static final String SAVED_KEY_MODEL = "SAVED_KEY_MODEL";
    private static final String TRANSITION_PARAMETER = "TRANSITION_PARAMETER";

    static {
        // Builds the static parts once per class load. The scan-click part is made with
        // OnCardIoPushListener as its declaring type, so the aspects see that listener's onClick
        // as the executing method.
        Factory factory = new Factory("CreditCardRegistrationInput.java", CreditCardRegistrationInput.class);
        ON_CREATE_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "jp.belvevio.edyapp.android.view.servreg.CreditCardRegistrationInput",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 125);

        Factory cardIoFactory = new Factory("CreditCardRegistrationInput.java", OnCardIoPushListener.class);
        CARD_IO_CLICK_JOIN_POINT = cardIoFactory.makeSJP("method-execution",
                cardIoFactory.makeMethodSig("1", "onClick",
                        "jp.belvevio.edyapp.android.view.servreg.CreditCardRegistrationInput$OnCardIoPushListener",
                        "android.view.View", "v", "", "void"), 1090);
    }

    /**
     * クレジットカード情報入力画面遷移.
     *
     * @param from      遷移元Activity
     * @param parameter 遷移用パラメータ
     */
    public static void start(final Activity from, final CreditCardRegistrationState.RegistrationParameter parameter) {
        Intent intent = new Intent(from, CreditCardRegistrationInput.class);
        intent.putExtra(TRANSITION_PARAMETER, parameter);
        // The result comes back to the caller under parameter.requestCode, so the caller chooses
        // which code identifies this screen.
        from.startActivityForResult(intent, parameter.requestCode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SiteCatalyst(pageName = "[Nok_app]user_registration:input_creditinfo", channel = "user_registration")
    protected void onCreate(final Bundle savedInstanceState) {
        // Runs the create-logging and page-tracking aspects before super.onCreate. Any Throwable,
        // including a checked NoSuchMethodException from getDeclaredMethod, is rethrown unchanged
        // through rethrow.
        try {
            JoinPoint joinPoint = Factory.makeJP(ON_CREATE_JOIN_POINT, this, this, savedInstanceState);
            CrashlyticsAspect.aspectOf().logActivityCreate(joinPoint);
            SiteCatalystAspect siteCatalystAspect = SiteCatalystAspect.aspectOf();
            Annotation annotation = onCreateAnnotation;
            if (annotation == null) {
                // The reflective lookup happens only while the cache is empty; its result is
                // stored in the static field for later creates.
                annotation = CreditCardRegistrationInput.class.getDeclaredMethod("onCreate", Bundle.class)
                        .getAnnotation(SiteCatalyst.class);
                onCreateAnnotation = annotation;
            }
            siteCatalystAspect.trackState(joinPoint, (SiteCatalyst) annotation);

            super.onCreate(savedInstanceState);
            setContentView(R.layout.user_registration_creditcard_input);

            final CreditCardRegistrationState.RegistrationParameter parameter;
            // First launch builds a new state from the intent extra. After recreation the saved
            // state already holds the parameter and the user's edits, so the intent is not read
            // again.
            if (savedInstanceState == null) {
                this.registrationState = new CreditCardRegistrationState();
                final Intent startupIntent = getIntent();
                parameter = (CreditCardRegistrationState.RegistrationParameter) startupIntent.getSerializableExtra(
                        TRANSITION_PARAMETER);
                this.registrationState.parameter = parameter;
                // A new registration starts from blank fields. The card number is empty and both
                // expiry values are "-", the placeholder that setupSpinner puts at index 0, so
                // both spinners show the placeholder.
                if (parameter.newRegistration) {
                    final CreditCardInfo hashInfo = new CreditCardInfo();
                    hashInfo.cardNo = "";
                    hashInfo.month = "-";
                    hashInfo.year = "-";
                    parameter.creditCardInfo = hashInfo;
                    this.registrationState.securityCode = "";
                }
            } else {
                this.registrationState = (CreditCardRegistrationState) savedInstanceState.getSerializable(
                        SAVED_KEY_MODEL);
                parameter = this.registrationState.parameter;
            }
            // From here on parameter is the same object as registrationState.parameter in both
            // branches, so the setup below reads one source.
            final CreditCardInfo creditCardInfo = parameter.creditCardInfo;
            final String cardNumber = creditCardInfo.cardNo;

            if (parameter.newRegistration) {
                setTitle(getString(R.string.CrPageTitle01));
            } else {
                setTitle(getString(R.string.CrPageTitle02));
            }

            // Passing false keeps the authentication-failure wording hidden. Only
            // updateCautionMessageStatic, called from AuthCreditCardCallback.onError, passes true.
            this.updateCautionMessage(parameter, false);

            // Fills the views before setupValidators builds the validators. setExpirationYear
            // reads registrationState.parameter.currentDate, so registrationState must already be
            // assigned.
            setCardNumber(cardNumber);

            setExpirationMonth(creditCardInfo.month);

            setExpirationYear(creditCardInfo.year);

            setSecurityCode();

            final ImageButton urciQuestion = (ImageButton) findViewById(R.id.urci_ib_question_wht);
            // The question icon next to the security code opens the help handled by
            // CreditCardRegistrationInputSecurityCodeListener.
            urciQuestion.setOnClickListener(new CreditCardRegistrationInputSecurityCodeListener(this));

            ((RadioGroup) findViewById(R.id.urci_in1_rg_ac)).setOnCheckedChangeListener(
                    new AutoChargeSwitchListener());

            Button deleteButton = (Button) findViewById(R.id.id_btn_delete_cc_info);
            // With no stored card number there is nothing to delete, so the delete button is
            // removed from the layout.
            if (cardNumber == null || cardNumber.isEmpty()) {
                deleteButton.setVisibility(View.GONE);
            }

            // バリデーション関連準備
            setupValidators();

            Button buttonGotoCharge = ((Button) findViewById(R.id.id_btn_registeredOnlyUserInfo));
            buttonGotoCharge.setOnClickListener(new CreditCardRegistrationInputUserInfoOnlyListener(this));

            Button buttonGoChargeSelect = (Button) findViewById(R.id.id_btn_goChargeSelect);
            buttonGoChargeSelect.setOnClickListener(new CreditCardRegistrationInputLaterListener(this));

            Button deleteCreditCardBtn = (Button) findViewById(R.id.id_btn_delete_cc_info);
            deleteCreditCardBtn.setOnClickListener(new CreditCardRegistrationInputDeleteCardListener(this));

            TextView externalWebView = (TextView) findViewById(R.id.goto_external_web);
            externalWebView.setOnClickListener(new CreditCardRegistrationInputUsableCardsListener(this));

            Button cardIoButton = (Button) findViewById(R.id.id_button_card_io);
            PackageManager packageManager = this.getPackageManager();
            // The scan button is wired only when the device reports a camera; otherwise it is
            // removed from the layout.
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                cardIoButton.setOnClickListener(new OnCardIoPushListener());
            } else {
                cardIoButton.setVisibility(View.GONE);
            }

            final PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
            String binCodeUpdateDatetime = (String) PreferenceStore.PrefKey.CREDIT_CARD_BIN_CODE_UPDATE_DATETIME
                    .getManipulator().get(preferenceStore);
            String binCodeList = (String) PreferenceStore.PrefKey.CREDIT_CARD_BIN_CODE_LIST
                    .getManipulator().get(preferenceStore);

            // BINコードリスト取得
            BinCodeListCallback callback = new BinCodeListCallback(this);
            // Sends the stored update datetime only while a BIN list is cached; with no cached
            // list it sends an empty value instead. BinCodeListCallback stores a returned list
            // only when the response marks it as updated.
            MemberServiceGetCreditListRequestBean request = new MemberServiceGetCreditListRequestBean(this,
                    parameter.getUserId(), parameter.memberId,
                    StringUtil.isEmpty(binCodeList) ? "" : binCodeUpdateDatetime);
            MemberServiceGetCreditListResultBean resultBean = new MemberServiceGetCreditListResultBean();
            ApiTransformer parser = new ApiTransformer<>();
            // Runs on the thread-pool executor. The callback shows no progress dialog, so the
            // screen stays usable while the list loads.
            new NetworkRequest<>(this, request, parser, resultBean, callback)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (Throwable throwable) {
            // rethrow never returns; the throw keyword only makes the statement valid where a
            // value is expected.
            throw rethrow(throwable);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved after super. onCreate reads registrationState back under the same key, including
        // any inputs that saveInputToState copied in.
        outState.putSerializable(SAVED_KEY_MODEL, registrationState);
    }

    /**
     * Shows or hides the month error row and marks the spinner through ErrorIndicator. Every
     * failure gets the same empty-month message, because the shared spinner config only forbids an
     * empty choice.
     */
    private static final class ExpirationMonthValidationListener
            implements ValidationCallback {
        private final WeakReference<CreditCardRegistrationInput> inputRef;

        private ExpirationMonthValidationListener(
                final CreditCardRegistrationInput input) {
            inputRef = new WeakReference<>(input);
        }

        @Override
        public void onValidated(boolean result, ValidationError error,
                ValidationConfig validator, String value) {
            CreditCardRegistrationInput input = inputRef.get();
            // Validation can fire after the activity is collected or finishing. The weak reference
            // and this check keep the listener away from views that are no longer shown.
            if (input == null || input.isFinishing()) {
                return;
            }
            View monthError = input.findViewById(R.id.id_errmsg_expiration_month);
            TextView errorText = (TextView) monthError.findViewById(R.id.errmsg);

            Spinner monthSpinner = (Spinner) input.findViewById(R.id.id_sp_Month);
            if (result) {
                monthError.setVisibility(View.GONE);
            } else {
                errorText.setText(
                        input.getString(R.string.CrErrMsg_ExpMonth_Empty));
                monthError.setVisibility(View.VISIBLE);
            }
            ErrorIndicator.apply(result, monthSpinner);
        }
    }

    /**
     * Works like the month listener, but for the year spinner and its own error row and message.
     */
    private static final class ExpirationYearValidationListener
            implements ValidationCallback {
        private final WeakReference<CreditCardRegistrationInput> inputRef;

        private ExpirationYearValidationListener(
                final CreditCardRegistrationInput input) {
            inputRef = new WeakReference<>(input);
        }

        @Override
        public void onValidated(boolean result, ValidationError error,
                ValidationConfig validator, String value) {
            CreditCardRegistrationInput input = inputRef.get();
            if (input == null || input.isFinishing()) {
                return;
            }
            View yearError = input.findViewById(R.id.id_errmsg_expiration_year);
            TextView errorText = (TextView) yearError.findViewById(R.id.errmsg);

            Spinner yearSpinner = (Spinner) input.findViewById(R.id.id_sp_Year);
            if (result) {
                yearError.setVisibility(View.GONE);
            } else {
                errorText.setText(
                        input.getString(R.string.CrErrMsg_ExpYear_Empty));
                yearError.setVisibility(View.VISIBLE);
            }
            ErrorIndicator.apply(result, yearSpinner);
        }
    }

    /**
     * Error display for the security-code field. It shows a message chosen from the
     * ValidationError and marks the EditText through ErrorIndicator.
     */
    private static final class SecurityCodeValidationListener implements
            ValidationCallback {

        private final WeakReference<CreditCardRegistrationInput> inputRef;

        private SecurityCodeValidationListener(final CreditCardRegistrationInput input) {
            inputRef = new WeakReference<>(input);
        }

        @Override
        public void onValidated(boolean result, ValidationError error,
                ValidationConfig validator, String value) {
            CreditCardRegistrationInput input = inputRef.get();
            if (input == null || input.isFinishing()) {
                return;
            }
            EditText securityCode = (EditText) input.findViewById(R.id.id_et_Security);
            View securityError = input.findViewById(R.id.id_errmsg_ccv);

            if (result) {
                securityError.setVisibility(View.GONE);
            } else {
                TextView errorText = (TextView) securityError.findViewById(R.id.errmsg);
                String message;
                // REQUIRED, LENGTH_UNMATCH and VALIDATE_TYPE_ERROR each get their own message. Any
                // other error still shows the error row, but with empty text.
                switch (error) {
                    case REQUIRED:
                        message = input.getString(R.string.CrErrMsg_SecCode_Empty);
                        break;
                    case LENGTH_UNMATCH:
                        message = input.getString(R.string.CrErrMsg_SecCode_LengthUnmatch);
                        break;
                    case VALIDATE_TYPE_ERROR:
                        message = input.getString(R.string.CrErrMsg_SecCode_TypeErr);
                        break;
                    default:
                        message = "";
                        break;
                }
                errorText.setText(message);
                securityError.setVisibility(View.VISIBLE);
            }
            ErrorIndicator.apply(result, securityCode);
        }
    }

    /**
     * Error display for the card-number field. It works like the security-code listener and adds
     * INVALID_VALUE_ERROR, which shows the BIN-code message.
     */
    private static final class CardNumberValidationListener implements
            ValidationCallback {

        private final WeakReference<CreditCardRegistrationInput> inputRef;

        private CardNumberValidationListener(final CreditCardRegistrationInput input) {
            inputRef = new WeakReference<>(input);
        }

        @Override
        public void onValidated(boolean result, ValidationError error,
                ValidationConfig validator, String value) {
            CreditCardRegistrationInput input = inputRef.get();
            if (input == null || input.isFinishing()) {
                return;
            }
            EditText ccNumber = (EditText) input.findViewById(R.id.id_et_CreditNo);
            View ccNumberError = input.findViewById(R.id.id_errmsg_card_number);

            if (result) {
                ccNumberError.setVisibility(View.GONE);
            } else {
                TextView errorText = (TextView) ccNumberError.findViewById(R.id.errmsg);
                String message;
                switch (error) {
                    case REQUIRED:
                        message = input.getString(R.string.CrErrMsg_CardNum_Empty);
                        break;
                    case LENGTH_UNMATCH:
                        message = input.getString(R.string.CrErrMsg_CardNum_LengthUnmatch);
                        break;
                    case VALIDATE_TYPE_ERROR:
                        message = input.getString(R.string.CrErrMsg_CardNum_TypeErr);
                        break;
                    case INVALID_VALUE_ERROR:
                        message = input.getString(R.string.cr_err_msg_card_bin_code_err);
                        break;
                    default:
                        message = "";
                        break;
                }
                errorText.setText(message);
                ccNumberError.setVisibility(View.VISIBLE);
            }
            ErrorIndicator.apply(result, ccNumber);
        }
    }

    /**
     * Kept static and given only the container id. The activity arrives as a parameter and is cast
     * back, so the fragment's listener holds no reference to it.
     */
    private static final class AutoChargeFragmentCallback implements AutoChargeAmountInputFragment.AmountConfirmListener {

        private final int targetFragmentId;

        private AutoChargeFragmentCallback(final int id) {
            targetFragmentId = id;
        }

        @Override
        public void onAmountConfirmed(final FragmentActivity activity, final boolean enableValidation,
                                    final boolean autoCharge) {
            CreditCardRegistrationInput target = (CreditCardRegistrationInput) activity;
            // When an amount is confirmed with autoCharge false, the fragment in this container is
            // revalidated with the given enableValidation flag. With autoCharge true the callback
            // does nothing.
            if (!autoCharge) {
                AutoChargeAmountInputFragment fragment = (AutoChargeAmountInputFragment)
                        target.getSupportFragmentManager().findFragmentById(targetFragmentId);
                target.validationGroup.validateFragment(fragment, enableValidation);
            }
        }
    }

    /**
     * An inner class, so it reaches the activity directly. It records the choice in
     * state.autoCharge and shows or hides the amount and daily-limit rows.
     */
    private final class AutoChargeSwitchListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(final RadioGroup group, final int checkedId) {
            CreditCardRegistrationInput target = CreditCardRegistrationInput.this;
            CreditCardRegistrationState state = target.registrationState;
            View amountRow = target.findViewById(R.id.urci_ac_amount);
            View limitRow = target.findViewById(R.id.urci_ac_daily_limit);

            // Switching auto-charge off rebuilds the validation group from scratch. That drops the
            // three amount fragments and the AmountValidation that the on branch added.
            if (checkedId == R.id.urci_in1_rb_no_ac) {
                state.autoCharge = false;
                amountRow.setVisibility(View.GONE);
                limitRow.setVisibility(View.GONE);
                // 無効時はバリデーションを登録し直す
                target.setupValidators();
                target.validationGroup.validate(target.autoChargeRule);
            } else {
                state.autoCharge = true;
                // 有効時は金額入力欄を表示してバリデーション登録
                amountRow.setVisibility(View.VISIBLE);
                limitRow.setVisibility(View.VISIBLE);
                PreferenceStore pref = PreferenceStore.getInstance(target.getApplicationContext());
                // AUTO_CHARGE_FLAG sets two things. Its negation is passed to
                // populateAmountSpinner, and when true, setupAutoChargeInputs shows the stored
                // amounts.
                boolean firstTime = (Boolean) PreferenceStore.PrefKey.AUTO_CHARGE_FLAG.getManipulator().get(pref);

                // The threshold and charge spinners are capped at 25000 and the daily limit at
                // 50000. Each fragment also gets its own label text.
                AutoChargeAmountInputFragment thresFragment = setupAutoChargeFragment(target,
                        R.id.fgmt_urci_threshold_amount, 25000,
                        target.getString(R.string.atcsTxt01), firstTime);
                AutoChargeAmountInputFragment amountFragment = setupAutoChargeFragment(target,
                        R.id.fgmt_urci_charge_amount, 25000,
                        target.getString(R.string.atcsTxt02), firstTime);
                AutoChargeAmountInputFragment limitFragment = setupAutoChargeFragment(target,
                        R.id.fgmt_urci_charge_limit, 50000,
                        target.getString(R.string.unit_jp_en), firstTime);
                if (firstTime) {
                    setupAutoChargeInputs(target);
                }
                // The three fragments and the cross-field AmountValidation are registered as not
                // yet validated, the same way setupValidators registers the card fields. The
                // amount rule is then checked at once.
                target.validationGroup.addValidator(thresFragment, false);
                target.validationGroup.addValidator(amountFragment, false);
                target.validationGroup.addValidator(limitFragment, false);

                target.autoChargeRule = new AmountValidation();
                target.validationGroup.addValidator(target.autoChargeRule, false);

                target.validationGroup.validate(target.autoChargeRule);
            }
        }
    }

    /**
     * Finds the fragment already placed in the layout container; nothing is created here. It
     * points the fragment's eventListener at a callback keyed by that container id, fills its
     * spinner up to maxAmount and sets the label TextView inside the container. It returns the
     * fragment so the caller can register it for validation.
     */
    static AutoChargeAmountInputFragment setupAutoChargeFragment(
            final CreditCardRegistrationInput target, final int containerId,
            final int maxAmount, final String amountType, final boolean firstChargeFlag) {
        AutoChargeAmountInputFragment fragment = (AutoChargeAmountInputFragment)
                target.getSupportFragmentManager().findFragmentById(containerId);
        fragment.eventListener = new AutoChargeFragmentCallback(containerId);
        fragment.populateAmountSpinner(!firstChargeFlag, maxAmount);

        View parentView = target.findViewById(containerId);
        TextView amountTextView = (TextView) parentView.findViewById(R.id.tv_ac_set_amount);
        amountTextView.setText(amountType);
        return fragment;
    }

    /**
     * Calls AutoChargeUtils.showAmountInput for each container with the preference key that holds
     * its stored amount: threshold, charge amount and daily limit.
     */
    static void setupAutoChargeInputs(final CreditCardRegistrationInput target) {
        AutoChargeUtils.showAmountInput(target, R.id.fgmt_urci_threshold_amount,
                PreferenceStore.PrefKey.AC_THRESHOLD);
        AutoChargeUtils.showAmountInput(target, R.id.fgmt_urci_charge_amount,
                PreferenceStore.PrefKey.AC_AMOUNT);
        AutoChargeUtils.showAmountInput(target, R.id.fgmt_urci_charge_limit,
                PreferenceStore.PrefKey.AC_DAILY_LIMIT);
    }

    /**
     * Enables the confirm button when the group reports valid and disables it when invalid. The
     * button is held weakly, and a collected button is skipped.
     */
    private static final class ButtonStateController implements ValidationStateListener {

        private final WeakReference<Button> buttonRef;

        public ButtonStateController(final Button button) {
            this.buttonRef = new WeakReference<>(button);
        }

        @Override
        public void onInvalid() {
            Button btn = buttonRef.get();
            if (btn != null) {
                btn.setEnabled(false);
            }
        }

        @Override
        public void onValid() {
            Button btn = buttonRef.get();
            if (btn != null) {
                btn.setEnabled(true);
            }
        }
    }

    /**
     * Click handler for the auto-charge confirm dialog shown by OnClickNextListener; it sends the
     * authentication request. It has no state and gets the activity from the dialog callback.
     */
    private static final class ConfirmDialogListener implements DialogClickListener {

        @Override
        public void onClick(final FragmentActivity activity,
                final DialogInterface dialog, final int which) {
            requestAuthCreditCard((CreditCardRegistrationInput) activity);
        }
    }

    /**
     * Handles the card-delete request sent by CreditCardRegistrationInputDeleteCardListener. It
     * shows a progress dialog that cannot be cancelled, shows the error dialog on failure, and on
     * success dismisses the progress dialog and opens CreditCardDeleteComplete. It is
     * package-private so that listener can create it.
     */
    static final class ModifyCreditCallback implements NetworkRequest.NetworkRequestCallback {

        private final WeakReference<CreditCardRegistrationInput> inputRef;

        ModifyCreditCallback(final CreditCardRegistrationInput input) {
            inputRef = new WeakReference<>(input);
        }

        @Override
        public void onPreExecute(final Context context, final NetworkRequest request) {
            CreditCardRegistrationInput target = inputRef.get();
            if (target == null || target.isFinishing()) {
                return;
            }
            ConfirmDialogParams params = new ConfirmDialogParams();
            ErrorHandler.setBlockingProgress(params, context);
            params.cancelable = false;
            FragmentDialogLauncher.show(target, params);
        }

        @Override
        public void onError(final ApiResponse response, final Context context,
                final ApiRequest requestInfo) {
            MemberServiceModifyResultBean result = (MemberServiceModifyResultBean) response;
            CreditCardRegistrationInput target = inputRef.get();

            ResponseErrorHandler.showErrorDialog(target, result, null, null);
        }

        @Override
        public void onSuccess(final ApiResponse response, final Context context,
                final ApiRequest requestInfo) {
            CreditCardRegistrationInput target = inputRef.get();
            // Stops when the activity is gone, finishing or has no state, so no completion screen
            // is started from it.
            if (target == null || target.isFinishing() || target.registrationState == null) {
                return;
            }
            FragmentDialogLauncher.dismiss(target);
            target.startActivity(new Intent(target, CreditCardDeleteComplete.class));
        }
    }

    /**
     * Callback for the request sent by requestAuthCreditCard. Its progress dialog takes a
     * NetworkProgressListener as the cancel listener, and the running request is recorded on the
     * activity.
     */
    private static final class AuthCreditCardCallback implements NetworkRequest.NetworkRequestCallback {

        private final WeakReference<CreditCardRegistrationInput> inputRef;

        private AuthCreditCardCallback(final CreditCardRegistrationInput input) {
            inputRef = new WeakReference<>(input);
        }

        @Override
        public void onPreExecute(final Context context, final NetworkRequest request) {
            NetworkRequest request2 = (NetworkRequest) request;
            CreditCardRegistrationInput target = inputRef.get();
            if (target == null || target.isFinishing()) {
                return;
            }
            ConfirmDialogParams params = new ConfirmDialogParams();
            ErrorHandler.setBlockingProgress(params, context);
            params.cancelListener = new NetworkProgressListener();
            FragmentDialogLauncher.show(target, params);
            // Recorded through setNetworkRequest, so the request can be reached through
            // getNetworkRequest while it runs.
            target.setNetworkRequest(request2);
        }

        @Override
        public void onError(final ApiResponse response, final Context context,
                final ApiRequest requestInfo) {
            MemberServiceAuthCreditCardResultBean result = (MemberServiceAuthCreditCardResultBean)
                    response;
            CreditCardRegistrationInput target = inputRef.get();
            if (target == null || target.isFinishing()) {
                return;
            }
            CreditCardRegistrationState.RegistrationParameter parameter = target.registrationState.parameter;
            // On failure the screen is reset for another try. The warning wording is shown, the
            // security code is cleared in both state and field, and for a new auto-charge
            // registration the user-info-only buttons appear. The server error dialog is shown
            // last.
            updateCautionMessageStatic(target, parameter);

            target.registrationState.securityCode = "";
            target.setSecurityCode();
            showRegisteredOnlyButtons(target, parameter);

            ResponseErrorHandler.showErrorDialog(target, result, null, null);
        }

        @Override
        public void onSuccess(final ApiResponse response, final Context context,
                final ApiRequest requestInfo) {
            MemberServiceAuthCreditCardResultBean result = (MemberServiceAuthCreditCardResultBean)
                    response;
            CreditCardRegistrationInput target = inputRef.get();
            if (target == null || target.isFinishing()) {
                return;
            }
            // The progress dialog is dismissed before handleAuthResult starts the next screen.
            FragmentDialogLauncher.dismiss(target);
            handleAuthResult(target, result);
        }
    }

    /**
     * 認証失敗時のガイダンスメッセージ表示切替.
     *
     * @param target 対象画面
     * @param param  遷移用パラメータ
     */
    static void updateCautionMessageStatic(final CreditCardRegistrationInput target,
            final CreditCardRegistrationState.RegistrationParameter param) {
        // Static entry point used from the auth callback; it always asks for the warning variant.
        target.updateCautionMessage(param, true);
    }

    /**
     * Picks the caution box from the start parameter, not from the user's auto-charge switch.
     * Editing an existing card always shows CrTxt_caution01. A new registration without
     * auto-charge hides the box. A new auto-charge registration hides it unless showWarning is
     * set, in which case it shows CrTxt_caution02. The four branches cover every combination.
     */
    private void updateCautionMessage(CreditCardRegistrationState.RegistrationParameter param, boolean showWarning) {
        LinearLayout l = (LinearLayout) findViewById(R.id.id_lay_user_reg_credit_input_caution);
        TextView t = (TextView) findViewById(R.id.id_tv_user_reg_credit_input_caution);
        final boolean newRegistration = param.newRegistration;
        final boolean autoCharge = param.autoCharge;

        if (newRegistration && !autoCharge) {
            l.setVisibility(View.GONE);
        } else if (newRegistration && autoCharge && !showWarning) {
            l.setVisibility(View.GONE);
        } else if (newRegistration && autoCharge && showWarning) {
            t.setText(getString(R.string.CrTxt_caution02));
            l.setVisibility(View.VISIBLE);
        } else if (!newRegistration) {
            t.setText(getString(R.string.CrTxt_caution01));
            l.setVisibility(View.VISIBLE);
        }
    }

    private void setCardNumber(final String cardNumber) {
        final EditText edittextCardNumber = (EditText) findViewById(R.id.id_et_CreditNo);
        edittextCardNumber.setText(cardNumber);
    }

    private void setExpirationMonth(final String month) {
        setupSpinner(R.id.id_sp_Month, "1", "12", month);
    }

    /**
     * Takes characters 2–3 of currentDate as the starting value and offers it plus the next 14. If
     * those characters are "31", the range 31..45 is passed to ExpiryOptions.getOptions.
     * currentDate needs at least four characters, with digits at those positions, for substring
     * and parseInt to succeed.
     */
    private void setExpirationYear(final String expirationYear) {
        String currentDate = registrationState.parameter.currentDate;
        String currentYear = currentDate.substring(2, 4);
        int currentYearInt = Integer.parseInt(currentYear);
        setupSpinner(R.id.id_sp_Year, currentYear,
                Integer.toString(currentYearInt + 14), expirationYear);
    }

    /**
     * Builds a new adapter on every call: the "-" placeholder first, then the ExpiryOptions items
     * for fromInt..toInt, and then selects value. onActivityResult calls this again after a scan,
     * which replaces the adapter.
     */
    private void setupSpinner(final int widgetId, final String fromInt,
            final String toInt, final String value) {
        final Spinner spinner = (Spinner) findViewById(widgetId);

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        List<String> options = ExpiryOptions.getOptions(Integer.parseInt(fromInt),
                Integer.parseInt(toInt));
        adapter.add("-");
        for (String option : options) {
            adapter.add(option);
        }
        spinner.setAdapter(adapter);
        selectSpinnerValue(spinner, value);
    }

    /**
     * Linear search that compares each item with equals; the first match wins. With no match, or a
     * null targetValue, index 0 is selected, which is the "-" placeholder.
     */
    private static void selectSpinnerValue(final Spinner spinner, final String targetValue) {
        SpinnerAdapter adapter = spinner.getAdapter();
        int idx = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).equals(targetValue)) {
                idx = i;
                break;
            }
        }
        spinner.setSelection(idx);
    }

    /**
     * Copies the state's security code into the field. AuthCreditCardCallback.onError clears the
     * state first and then calls this to blank the field.
     */
    private void setSecurityCode() {
        final String securityCode = registrationState.securityCode;
        final EditText editTextSecCode = (EditText) findViewById(R.id.id_et_Security);
        editTextSecCode.setText(securityCode);
    }

    /**
     * Rebuilds the whole validation setup: a new group, the button listener, the rules and the
     * validators. It is called from onCreate, when auto-charge is switched off, and after a new
     * BIN list is stored. Each call adds the new watchers to both EditTexts and replaces the
     * spinner and button listeners.
     */
    private void setupValidators() {
        final EditText editCardNumber = (EditText) findViewById(R.id.id_et_CreditNo);
        final EditText editSecCode = (EditText) findViewById(R.id.id_et_Security);
        final Spinner spinnerMonth = (Spinner) findViewById(R.id.id_sp_Month);
        final Spinner spinnerYear = (Spinner) findViewById(R.id.id_sp_Year);
        final Button confirmButton = (Button) findViewById(R.id.id_btn_goToConfirmation);

        validationGroup = new ValidationGroup();
        ValidationStateListener buttonListener = new ButtonStateController(confirmButton);
        validationGroup.addListener(buttonListener);

        // Card number rule: required, 1 to 16 characters, CREDIT_NUMBER type, with '*' ignored.
        // Compare lengths from 2 to 9 apply against the accepted-value list from
        // CardUtils.getAcceptedValues.
        final ValidationConfig inputCardNumber = new ValidationConfig();
        inputCardNumber.setMaxLength(16);
        inputCardNumber.setMinLength(1);
        inputCardNumber.setNullable(false);
        inputCardNumber.setMinCompareLength(2);
        inputCardNumber.setMaxCompareLength(9);
        inputCardNumber.setIgnoreCharacter('*');
        inputCardNumber.setAcceptedValueList(CardUtils.getAcceptedValues(this));
        inputCardNumber.setValidateType(ValidateType.CREDIT_NUMBER);

        // Security code rule: required, 3 to 4 characters, HALF_NUMBER type.
        final ValidationConfig inputSecCode = new ValidationConfig();
        inputSecCode.setMaxLength(4);
        inputSecCode.setMinLength(3);
        inputSecCode.setNullable(false);
        inputSecCode.setValidateType(ValidateType.HALF_NUMBER);

        // Both spinners share this config, which only forbids an empty choice. Each
        // SpinnerValidator is given "-", the placeholder item that setupSpinner adds.
        final ValidationConfig expirationSpinner = new ValidationConfig();
        expirationSpinner.setNullable(false);

        final EditTextValidator ccNumWatcher = new EditTextValidator(editCardNumber,
                inputCardNumber, validationGroup, new CardNumberValidationListener(this));

        final EditTextValidator ccvWatcher = new EditTextValidator(editSecCode,
                inputSecCode, validationGroup, new SecurityCodeValidationListener(this));

        final SpinnerValidator expMonthValidator = new SpinnerValidator(spinnerMonth,
                expirationSpinner, validationGroup, "-", new ExpirationMonthValidationListener(this));

        final SpinnerValidator expYearValidator = new SpinnerValidator(
                spinnerYear, expirationSpinner, validationGroup, "-", new ExpirationYearValidationListener(this));

        // 初期状態は未検証として登録
        validationGroup.addValidator(ccNumWatcher, false);
        validationGroup.addValidator(expMonthValidator, false);
        validationGroup.addValidator(expYearValidator, false);
        validationGroup.addValidator(ccvWatcher, false);

        // The EditTextValidators act as TextWatchers, so typing revalidates a field. The spinners
        // are validated through their item-selected listeners instead.
        editCardNumber.addTextChangedListener(ccNumWatcher);
        editSecCode.addTextChangedListener(ccvWatcher);

        // One touch listener serves both spinners and hides the soft keyboard before a dropdown
        // opens.
        HideKeyboardTouchListener touchListener = new HideKeyboardTouchListener(this);
        spinnerMonth.setOnTouchListener(touchListener);
        spinnerYear.setOnTouchListener(touchListener);

        // The item-selected listeners are attached through post, so they are set only after the
        // current message, including the rest of this setup, has finished.
        spinnerMonth.post(new Runnable() {
            @Override
            public void run() {
                spinnerMonth.setOnItemSelectedListener(expMonthValidator);
            }
        });

        spinnerYear.post(new Runnable() {
            @Override
            public void run() {
                spinnerYear.setOnItemSelectedListener(expYearValidator);
            }
        });

        // The confirm click goes to OnClickNextListener; whether the button is enabled follows
        // ButtonStateController.
        confirmButton.setOnClickListener(new OnClickNextListener(this));
    }

    /**
     * Confirm-button handler. It throttles rapid taps, checks the card number's first digit,
     * copies the inputs into the state, and then either sends the auth request or goes through the
     * auto-charge checks. Tracking runs in finally, so it is recorded even after the early
     * returns.
     */
    private static class OnClickNextListener implements View.OnClickListener {

        private static Annotation onClickAnnotation;
        private static final JoinPoint.StaticPart ON_CLICK_JOIN_POINT;
        private final WeakReference<CreditCardRegistrationInput> inputRef;

        static {
            Factory factory = new Factory("CreditCardRegistrationInput.java", OnClickNextListener.class);
            ON_CLICK_JOIN_POINT = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick",
                            "jp.belvevio.edyapp.android.view.servreg.CreditCardRegistrationInput$OnClickNextListener",
                            "android.view.View", "v", "", "void"), 773);
        }

        private OnClickNextListener(final CreditCardRegistrationInput input) {
            inputRef = new WeakReference<>(input);
        }

        @Override
        @SiteCatalyst(pageName = "[Nok_app]user_registration:input_creditinfo",
                channel = "user_registration", linkName = "userragistration_input_credit")
        public void onClick(final View view) {
            JoinPoint joinPoint = Factory.makeJP(ON_CLICK_JOIN_POINT, this, this, view);
            ClickThrottleAspect clickThrottleAspect = ClickThrottleAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
            try {
                // 短時間の連続タップを抑止する
                if (ClickGuard.hasElapsed(clickThrottleAspect.getLastClickTime())) {
                    // The tap time is stamped before any work. The last-click time lives on the
                    // single ClickThrottleAspect, so this tap also throttles the other listeners
                    // that use it.
                    clickThrottleAspect.setLastClickTime(System.currentTimeMillis());
                    CrashlyticsAspect.aspectOf().logClick(proceedingJoinPoint);
                    try {
                        CreditCardRegistrationInput target = inputRef.get();
                        if (target == null || target.isFinishing()) {
                            return;
                        }
                        // A missing state ends the click quietly; the finally block still records
                        // the tracking action.
                        CreditCardRegistrationState model = target.registrationState;
                        if (model == null) {
                            return;
                        }

                        // カード番号の先頭数字チェック
                        if (!isCardNumberValid(target)) {
                            DialogParams params = new DialogParams();
                            params.message = target.getString(R.string.CrErrMsg_CardNum_TypeErr);
                            AlertLauncher.show(target, params);
                            return;
                        }

                        // Must run before requestAuthCreditCard, which reads the card info,
                        // security code and cardNumberUnchanged from the state.
                        saveInputToState(target);

                        // Without auto-charge the request goes out at once. With it, an error is
                        // shown when AutoChargeUtils.checkAmountLimit returns true for the daily
                        // limit and charge amount. Otherwise a confirm dialog is shown if
                        // auto-charge is available, and its click sends the request through
                        // ConfirmDialogListener; if it is not available, the request goes out
                        // directly.
                        if (!model.autoCharge) {
                            requestAuthCreditCard(target);
                        } else {
                            // チャージ上限金額を超えていないかチェック
                            int chargeAmount = model.chargeAmount;
                            if (AutoChargeUtils.checkAmountLimit(model.dailyLimit, chargeAmount)) {
                                AutoChargeUtils.showAutoChargeError(target);
                            } else if (AutoChargeUtils.isAutoChargeAvailable(target.getApplicationContext())) {
                                AutoChargeUtils.showConfirmDialog(target, new ConfirmDialogListener());
                            } else {
                                requestAuthCreditCard(target);
                            }
                        }
                    } finally {
                        SiteCatalystAspect siteCatalystAspect = SiteCatalystAspect.aspectOf();
                        Annotation annotation = onClickAnnotation;
                        if (annotation == null) {
                            annotation = OnClickNextListener.class.getDeclaredMethod("onClick", View.class)
                                    .getAnnotation(SiteCatalyst.class);
                            onClickAnnotation = annotation;
                        }
                        siteCatalystAspect.trackAction(proceedingJoinPoint, (SiteCatalyst) annotation);
                    }
                } else {
                    // A throttled tap. If the clock now reads earlier than the stored time, the
                    // stored time moves to 500 ms before now: stored 10000 and now 9000 gives
                    // 8500, so the stored time is no longer in the future.
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis < clickThrottleAspect.getLastClickTime()) {
                        clickThrottleAspect.setLastClickTime(currentTimeMillis - 500L);
                    }
                }
            } catch (Throwable throwable) {
                // Any Throwable, including the reflective lookup's NoSuchMethodException, is
                // handed to ErrorReporter instead of propagating out of the click.
                app.crash.ErrorReporter.getInstance().report(throwable);
            }
        }
    }

    /**
     * Accepts the field when it is all digits with a nonzero first digit, such as "4111", or when
     * it still equals the card number the screen started with. A freshly typed "0123" is rejected.
     */
    static boolean isCardNumberValid(final CreditCardRegistrationInput target) {
        EditText cardNumberEdit = (EditText) target.findViewById(R.id.id_et_CreditNo);
        String cardNumber = cardNumberEdit.getText().toString();
        String fromState = target.registrationState.parameter.creditCardInfo.cardNo;
        if (!cardNumber.matches("^[1-9][0-9]*$")
                && !cardNumber.equals(fromState)) {
            return false;
        }
        return true;
    }

    /**
     * 入力値をステートに保存する.
     *
     * @param target 入力値を保存するActivity
     */
    static void saveInputToState(final CreditCardRegistrationInput target) {
        // Copies the field and spinner values into a new CreditCardInfo on the state.
        // parameter.creditCardInfo is left untouched, so later comparisons still see the starting
        // value.
        final EditText cardNumber = (EditText) target.findViewById(R.id.id_et_CreditNo);
        final EditText secCode = (EditText) target.findViewById(R.id.id_et_Security);
        final String expNum = cardNumber.getText().toString();
        final String secNum = secCode.getText().toString();
        final Spinner expMonth = (Spinner) target.findViewById(R.id.id_sp_Month);
        final Spinner expYear = (Spinner) target.findViewById(R.id.id_sp_Year);
        String expirationMonth = (String) expMonth.getSelectedItem();
        String expirationYear = (String) expYear.getSelectedItem();

        final String beforeExpNum = target.registrationState.parameter
                .creditCardInfo.cardNo;
        final CreditCardInfo hashInfo = new CreditCardInfo();

        // cardNumberUnchanged is true only when the text equals the starting number and is not
        // plain digits starting 1–9, for example a starting value containing '*'. A digit-only
        // number always counts as changed, even when it equals the starting one.
        if (expNum.equals(beforeExpNum) && !expNum.matches("^[1-9][0-9]*$")) {
            target.registrationState.cardNumberUnchanged = true;
        } else {
            target.registrationState.cardNumberUnchanged = false;
        }

        hashInfo.cardNo = expNum;
        hashInfo.month = expirationMonth;
        hashInfo.year = expirationYear;

        target.registrationState.creditCardInfo = hashInfo;
        target.registrationState.securityCode = secNum;

        // The auto-charge amounts are read only while the switch is on; otherwise the state keeps
        // whatever amounts it already held.
        if (target.registrationState.autoCharge) {
            int atThreshold = target.getAutoChargeAmount(R.id.fgmt_urci_threshold_amount);
            int atCharge = target.getAutoChargeAmount(R.id.fgmt_urci_charge_amount);
            int atLimit = target.getAutoChargeAmount(R.id.fgmt_urci_charge_limit);
            target.registrationState.thresholdAmount = atThreshold;
            target.registrationState.chargeAmount = atCharge;
            target.registrationState.dailyLimit = atLimit;
        }
    }

    /**
     * Reads the selected item of the spinner inside the fragment in that container. The items are
     * Integers, so the cast unboxes the amount.
     */
    private int getAutoChargeAmount(final int id) {
        AutoChargeAmountInputFragment fragment = (AutoChargeAmountInputFragment)
                getSupportFragmentManager().findFragmentById(id);
        return (Integer) ((Spinner) fragment.getView().findViewById(R.id.spinner)).getSelectedItem();
    }

    /**
     * クレジットカード認証のリクエスト送信.
     *
     * @param activity クレジットカード情報入力画面
     */
    static void requestAuthCreditCard(final CreditCardRegistrationInput activity) {
        // An unchanged starting number is sent as an empty card number, while the month, year and
        // security code are still taken from the state. The parameter's creditAuthToken goes with
        // the request.
        String cardNumber = activity.registrationState.cardNumberUnchanged
                ? ""
                : activity.registrationState.creditCardInfo.cardNo;
        MemberServiceAuthCreditCardRequestBean.CreditInfo creditInfo = new MemberServiceAuthCreditCardRequestBean.CreditInfo(
                cardNumber,
                activity.registrationState.creditCardInfo.month,
                activity.registrationState.creditCardInfo.year,
                activity.registrationState.securityCode);

        NetworkRequest.NetworkRequestCallback requestCallback = new AuthCreditCardCallback(activity);
        MemberServiceAuthCreditCardRequestBean requestData = new MemberServiceAuthCreditCardRequestBean(
                activity,
                activity.registrationState.parameter.getUserId(),
                activity.registrationState.parameter.memberId,
                creditInfo, activity.registrationState.parameter.creditAuthToken);
        MemberServiceAuthCreditCardResultBean resultBean = new MemberServiceAuthCreditCardResultBean();
        ApiTransformer parser = new ApiTransformer<>();
        // Runs on the thread-pool executor; AuthCreditCardCallback shows the progress dialog and
        // handles the outcome.
        new NetworkRequest<>(activity, requestData, parser, resultBean, requestCallback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * 利用者情報のみ登録する場合の確認画面遷移.
     *
     * @param target クレジットカード情報入力画面
     */
    static void startUserInformationConfirm(final CreditCardRegistrationInput target) {
        // Opens the user-information confirm screen without card data: registration false,
        // editMode false and confirmed true. The ids, charge flags and currentDate are carried
        // over from the start parameter.
        CreditCardRegistrationState.RegistrationParameter parameter = target.registrationState.parameter;
        UserInformationConfirmParams params = new UserInformationConfirmParams();
        params.memberId = parameter.memberId;
        params.setUserId(parameter.getUserId());
        params.registration = false;
        params.editMode = false;
        params.chargeFlag = parameter.chargeFlag;
        params.autoCharge = parameter.autoCharge;
        params.confirmed = true;
        params.currentDate = parameter.currentDate;
        UserInformationRegistrationConfirm.start(target, params);
    }

    /**
     * 主にミドルウェアからのエラーレスポンス時にボタンなどの活性制御を行う.
     *
     * @param activity  CreditCardRegistrationInput
     * @param parameter 遷移用パラメータ
     */
    static void showRegisteredOnlyButtons(final CreditCardRegistrationInput activity,
            final CreditCardRegistrationState.RegistrationParameter parameter) {
        // Only makes the two buttons visible, and only for a new auto-charge registration. In
        // every other case their visibility stays as it was.
        Button chargeSelectButton = (Button) activity.findViewById(R.id.id_btn_registeredOnlyUserInfo);
        final Button saveUserInfoButton = (Button) activity.findViewById(R.id.id_btn_goChargeSelect);
        // 定期新規Input用で表示
        if (parameter.newRegistration && parameter.autoCharge) {
            chargeSelectButton.setVisibility(View.VISIBLE);
            saveUserInfoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * クレジットカード認証結果に応じた処理の実行.
     *
     * @param target クレジットカード情報入力画面
     * @param result クレジットカード認証電文のレスポンス
     */
    static void handleAuthResult(final CreditCardRegistrationInput target,
            final MemberServiceAuthCreditCardResultBean result) {
        // 確認画面用パラメータ生成
        CreditCardConfirmModel.CreditCardConfirmParameter jumpParameter =
                new CreditCardConfirmModel.CreditCardConfirmParameter();

        // Builds the card confirm parameter from the start parameter, the state's card info and
        // the new creditAuthToken from the response. The start parameter's own token goes into
        // ucode.
        CreditCardRegistrationState.RegistrationParameter parameter = target.registrationState.parameter;
        CreditCardInfo creditCardInfo = target.registrationState.creditCardInfo;
        jumpParameter.setAccountKey(parameter.memberId);
        jumpParameter.accountId = parameter.getUserId();
        jumpParameter.newRegistration = parameter.newRegistration;
        jumpParameter.autoCharge = parameter.autoCharge;
        jumpParameter.ucode = parameter.creditAuthToken;
        jumpParameter.cardInfo = creditCardInfo;
        jumpParameter.creditAuthToken = result.getCreditAuthToken();
        // autoCharge is first copied from the parameter and then overwritten with the user's
        // switch choice. The three amounts are copied only when the switch is on.
        boolean autoChargeSetting = target.registrationState.autoCharge;
        jumpParameter.autoCharge = autoChargeSetting;
        if (autoChargeSetting) {
            jumpParameter.autoChargeStatus
                    = target.registrationState.thresholdAmount;
            jumpParameter.autoChargeMcrd
                    = target.registrationState.chargeAmount;
            jumpParameter.autoChargeBcrd
                    = target.registrationState.dailyLimit;
        }

        jumpParameter.requestCode = 0;

        // Routing follows the start parameter. A new registration that began with autoCharge goes
        // to the user-information confirm screen, with the card info and the new token in the
        // extra. Every other case goes to CreditCardRegistrationConfirm.
        if (parameter.autoCharge && parameter.newRegistration) {
            UserInformationConfirmParams params = new UserInformationConfirmParams();
            params.memberId = parameter.memberId;
            params.setUserId(parameter.getUserId());
            params.registration = true;
            params.editMode = false;
            params.chargeFlag = parameter.chargeFlag;
            params.autoCharge = parameter.autoCharge;
            params.confirmed = true;
            params.currentDate = parameter.currentDate;
            params.userInformation = parameter.userInformation;
            params.autoChargeSetting = autoChargeSetting;
            if (autoChargeSetting) {
                params.thresholdAmount = target.registrationState.thresholdAmount;
                params.chargeAmount = target.registrationState.chargeAmount;
                params.dailyLimit = target.registrationState.dailyLimit;
            }

            UserInformationConfirmExtra extra = new UserInformationConfirmExtra();

            extra.creditCardInfo = creditCardInfo;
            extra.creditAuthToken = jumpParameter.creditAuthToken;
            UserInformationRegistrationConfirm.start(target, params, extra);

        } else {
            CreditCardRegistrationConfirm.start(target, jumpParameter);
        }
    }

    @Override
    public final NetworkRequest<?, ?> getNetworkRequest() {
        // Returns whatever was last recorded, which may be null before any callback runs.
        return this.currentNetworkRequest;
    }

    @Override
    public final void setNetworkRequest(final NetworkRequest<?, ?> ones) {
        this.currentNetworkRequest = ones;
    }

    /**
     * Used by CreditCardRegistrationInputLaterListener. When ChargeInfoLoader reports its request,
     * the request is recorded on the activity if it is still alive.
     */
    static final class ChargeInfoCallback implements ChargeInfoLoader.ChargeInfoListener {
        private final WeakReference<CreditCardRegistrationInput> inputRef;

        public ChargeInfoCallback(final CreditCardRegistrationInput input) {
            this.inputRef = new WeakReference<>(input);
        }

        @Override
        public void onChargeInfoLoaded(NetworkRequest<?, ?> request) {
            CreditCardRegistrationInput input = inputRef.get();
            if (input != null && !input.isFinishing()) {
                input.setNetworkRequest(request);
            }
        }
    }

    /**
     * Scan-button handler. After the shared tap throttle it requests the CAMERA permission when it
     * is missing, with the answer arriving in onRequestPermissionsResult; otherwise it starts the
     * scan directly. Unlike the confirm button, it records no tracking action.
     */
    private class OnCardIoPushListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            JoinPoint joinPoint = Factory.makeJP(CARD_IO_CLICK_JOIN_POINT, this, this, view);
            ClickThrottleAspect clickThrottleAspect = ClickThrottleAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
            try {
                // 短時間の連続タップを抑止する
                if (ClickGuard.hasElapsed(clickThrottleAspect.getLastClickTime())) {
                    clickThrottleAspect.setLastClickTime(System.currentTimeMillis());
                    CrashlyticsAspect.aspectOf().logClick(proceedingJoinPoint);
                    int compatCheck = ActivityCompat.checkSelfPermission(
                            CreditCardRegistrationInput.this, Manifest.permission.CAMERA);
                    if (compatCheck != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(CreditCardRegistrationInput.this,
                                new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSION);
                    } else {
                        startCardIoScan();
                    }
                } else {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis < clickThrottleAspect.getLastClickTime()) {
                        clickThrottleAspect.setLastClickTime(currentTimeMillis - 500L);
                    }
                }
            } catch (Throwable throwable) {
                app.crash.ErrorReporter.getInstance().report(throwable);
            }
        }
    }

    private void startCardIoScan() {
        Intent scanIntent = new Intent(this, CardIOActivity.class);
        // Asks card.io for number and expiry only: expiry required, no CVV or postal code, no
        // manual entry or confirmation screen, the app theme kept and the logo hidden. The result
        // returns to onActivityResult under REQUEST_CODE_CARD_IO.
        scanIntent.putExtra("io.card.payment.requireExpiry", true);
        scanIntent.putExtra("io.card.payment.requireCVV", false);
        scanIntent.putExtra("io.card.payment.requirePostalCode", false);
        scanIntent.putExtra("io.card.payment.suppressManual", true);
        scanIntent.putExtra("io.card.payment.suppressConfirmation", true);
        scanIntent.putExtra("io.card.payment.keepApplicationTheme", true);
        scanIntent.putExtra("io.card.payment.hideLogo", true);
        this.startActivityForResult(scanIntent, REQUEST_CODE_CARD_IO);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
            @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // Starts the scan only when exactly one result came back and it is granted. Any other
        // outcome shows a toast and does not start the scan.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCardIoScan();
            } else {
                String message = getString(R.string.err_no_camera_permission);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Ignores other request codes, a result with no data and data without a scan result.
        if (requestCode == REQUEST_CODE_CARD_IO && data != null
                && data.hasExtra("io.card.payment.scanResult")) {
            CreditCard scanResult = (CreditCard) data.getParcelableExtra("io.card.payment.scanResult");
            // Fields are overwritten only with what the scan produced. An empty number keeps the
            // current text, and an invalid expiry leaves both spinners unchanged.
            if (!StringUtil.isEmpty(scanResult.cardNumber)) {
                setCardNumber(scanResult.cardNumber);
            }

            if (scanResult.isExpiryValid()) {
                final StringBuilder sb = new StringBuilder();
                sb.append("Expiration Date: ").append(scanResult.expiryMonth).append("/")
                        .append(scanResult.expiryYear).append("\n");

                // The month is padded to two digits, so 3 becomes "03", and the year keeps its
                // last two digits, so 2045 % 100 gives "45". Both are then selected by exact
                // string match, and a value absent from a list selects "-".
                setExpirationMonth(String.format("%02d", scanResult.expiryMonth));
                setExpirationYear(Integer.toString(scanResult.expiryYear % 100));
            }
        }
    }

    /**
     * スピナータッチ時にソフトウェアキーボードを閉じる.
     */
    private static final class HideKeyboardTouchListener implements View.OnTouchListener {

        private final WeakReference<CreditCardRegistrationInput> target;

        private HideKeyboardTouchListener(final CreditCardRegistrationInput input) {
            target = new WeakReference<>(input);
        }

        @Override
        public boolean onTouch(final View view, final MotionEvent motionEvent) {
            CreditCardRegistrationInput input = target.get();
            if (input != null && !input.isFinishing()) {
                View focusedView = input.getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager imm = (InputMethodManager) input.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
            }
            // Returns false so the spinner still receives the touch and opens its dropdown.
            return false;
        }
    }

    /**
     * BIN CODEリストAPIコールバック.
     */
    private static final class BinCodeListCallback implements NetworkRequest.NetworkRequestCallback {

        private final WeakReference<CreditCardRegistrationInput> inputRef;

        private BinCodeListCallback(final CreditCardRegistrationInput input) {
            inputRef = new WeakReference<>(input);
        }

        /**
         * Progress and errors are ignored, so a failed fetch leaves the cached list and the
         * current validators in place.
         */
        @Override
        public void onPreExecute(Context context, NetworkRequest request) {
        }

        @Override
        public void onError(ApiResponse response, Context context,
                ApiRequest requestInfo) {
        }

        @Override
        public void onSuccess(ApiResponse response, Context context,
                ApiRequest requestInfo) {
            MemberServiceGetCreditListResultBean result = (MemberServiceGetCreditListResultBean)
                    response;
            CreditCardRegistrationInput target = inputRef.get();
            if (target == null || target.isFinishing()) {
                return;
            }
            // Nothing is stored unless the response has an update datetime, reports the list as
            // updated and carries at least one code.
            String lastUpdateDatetime = result.getLastUpdateDatetime();
            List<Integer> codeList = result.getCreditCardBinCodeString();
            if (StringUtil.isEmpty(lastUpdateDatetime) || !result.isListUpdated() || codeList == null
                    || codeList.isEmpty()) {
                // 更新がない場合は何もしない
                return;
            }

            // Stored in descending order, e.g. [35, 4, 45] becomes "45,35,4".
            Collections.sort(codeList, Collections.reverseOrder());

            PreferenceStore preferenceStore = PreferenceStore.getInstance(context);

            // Stores the codes as comma-separated text together with their datetime. onCreate
            // sends that datetime on the next fetch while a list is cached. The validators are
            // rebuilt only after both values are written.
            String csv = TextUtils.join(",", codeList);
            PreferenceStore.PrefKey.CREDIT_CARD_BIN_CODE_LIST.getManipulator()
                    .set(csv, preferenceStore);
            PreferenceStore.PrefKey.CREDIT_CARD_BIN_CODE_UPDATE_DATETIME.getManipulator()
                    .set(lastUpdateDatetime, preferenceStore);

            // バリデーション関連再設定
            target.setupValidators();

            // 入力値を再設定してバリデーションを再実行
            refreshCardNumber(target);
        }
    }

    /**
     * Sets the card number field to its own text so the newly attached card-number watcher checks
     * it against the new list. An empty field is left alone.
     */
    static void refreshCardNumber(CreditCardRegistrationInput target) {
        EditText cardView = (EditText) target.findViewById(R.id.id_et_CreditNo);
        String cardNumber = cardView.getText().toString();
        if (!StringUtil.isEmpty(cardNumber)) {
            cardView.setText(cardNumber);
        }
    }

    /**
     * Throws any Throwable unchecked: the cast to T is erased, so checked exceptions pass through
     * unwrapped. The RuntimeException return type exists only so callers can write throw
     * rethrow(t); the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
