/*
 * Drives the user-information entry screen of a registration flow. It fills the form widgets from
 * serialized registration parameters, attaches per-field validators whose combined state enables
 * or disables the next button, and copies widget values back into the shared RegistrationParams.
 * onCreate either builds RegistrationParams from intent extras or reads it from the saved-instance
 * bundle, and bindValidators must run only after that because it reads the stored birth date.
 * Tapping next collects the input, then either runs an asynchronous mail-address check or shows a
 * dialog when a mail-checked minor has changed the birth date. On a successful check the callback
 * builds confirmation data and opens the confirmation screen; on failure it clears both password
 * fields and shows an error dialog.
 */
package jp.belvevio.edyapp.android.view.servreg;

import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import base.BaseActivity;

import app.aspect.DoubleTapAspect;

import app.analytics.params.Analytics;

import app.charge.AppUtils;
import app.charge.ErrorHandler;
import app.charge.ViewHelpers;

import aspect.ClickAspect;

import app.crashlytics.aspect.CrashlyticsAspect;

import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import params.ConfirmDialogParams;
import params.DialogParams;

import app.crash.ErrorReporter;

import errors.ErrorMessageCallback;
import app.input.validation.EditTextValidator;
import app.input.validation.RadioGroupValidator;
import app.input.validation.ValidateType;
import app.input.validation.ValidationConfig;
import app.input.validation.ValidationError;
import app.input.validation.ValidationGroup;
import app.input.validation.ValidationStateListener;

import app.auth.model.AuthSessionRef;

import app.form.validation.PasswordConfirmWatcher;

import model.RegistrationConfirmModel;
import registration.RegistrationParams;
import jp.belvevio.edyapp.android.model.servreg.RegistrationInputState;
import registration2.RegistrationForm;

import form.validation.DateChecker;
import form.validation.DateSpinnerValidator;
import form.validation.ErrorViewBinding;
import form.validation.MailAddressValidator;
import form.validation.MultiSpinnerErrorView;
import form.validation.SpinnerBinding;
import form.validation.SpinnerErrorView;
import form.validation.SpinnerGroupErrorHandler;
import form.validation.SpinnerItemValidator;

import payment.model.Gender;
import payment.model.OnOffSwitch;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MailAddressCheckRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MailAddressCheckResultBean;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import edy.net.request.ChargeMethodHost;
import edy.net.request.DialogCancelListener;
import edy.net.request.TaskHandler;

/**
 * Keeps the whole entry state in registrationData, which nearly every method reads or writes, and
 * exposes the running request through the TaskHandler methods setHandler and getHandler.
 */
public class UserInformationRegistrationInput extends BaseActivity implements
        TaskHandler {

    // アスペクト用のジョインポイント
    public static final Invocation.InvocationTarget ON_CREATE_JOIN_POINT;
    /**
     * Both join-point targets are built once in the static block and passed with this instance to
     * the Crashlytics aspect in onCreate and onBackPressed; the strings given to parseMethod
     * describe the signature of the method each one stands for.
     */
    public static final Invocation.InvocationTarget ON_BACK_PRESSED_JOIN_POINT;

    /**
     * Shared state of the screen: set in onCreate, filled from the widgets by collectInput,
     * written back to the widgets by restoreInputs, serialized in onSaveInstanceState, and read by
     * the next-button logic and the mail-check callback. Its input and optionalInput.form are
     * dereferenced without checks, so both must be present before bindValidators or restoreInputs
     * run.
     */
    public RegistrationParams registrationData;
    /**
     * The mail-check task currently in flight; set by MailAddressCheckCallback.onStart or by
     * setHandler, handed out by getHandler, and null until one of them runs.
     */
    public ApiAsyncTask<?, ?> requestTask;

    static {
        // Runs once when the class loads, so both join-point targets exist before any instance's
        // onCreate or onBackPressed uses them.
        SignatureFactory factory = new SignatureFactory(UserInformationRegistrationInput.class,
                "UserInformationRegistrationInput.java");
        ON_CREATE_JOIN_POINT = factory.createMethodExecution(factory.parseMethod("4", "onCreate",
                "jp.belvevio.edyapp.android.view.servreg.UserInformationRegistrationInput",
                "android.os.Bundle", "savedInstanceState", "void"));
        ON_BACK_PRESSED_JOIN_POINT = factory.createMethodExecution(factory.parseMethod("1", "onBackPressed",
                "jp.belvevio.edyapp.android.view.servreg.UserInformationRegistrationInput", "",
                "", "void"));
    }

    /**
     * Wires each input to the shared group: for a field it builds a ValidationConfig, a list
     * pairing each ValidationError with a message string, a binding that shows that message in the
     * field's error layout, and a validator that is registered with the group and also hooked to
     * the widget's change events so it re-runs on edits. It reads registrationData.input.birthDate
     * for the date check, so registrationData must be set before this call.
     */
    public final void bindValidators(ValidationGroup group) {

        Button nextButton = (Button)findViewById(R.id.button_next);
        // Lets the group's valid and invalid reports switch the next button through
        // ButtonStateListener.
        group.addListener(new ButtonStateListener(nextButton));

        EditText lastNameEdit = (EditText)findViewById(R.id.edit_last_name);
        View lastNameError = findViewById(R.id.layout_last_name_error);
        TextView lastNameErrorMessage = (TextView)lastNameError.findViewById(R.id.text_error);
        // Last name: required, 1 to 10 characters, full-width katakana; each failure kind is
        // paired below with its own message string.
        ValidationConfig lastNameValConf = new ValidationConfig();
        lastNameValConf.setMaxLength(10);
        lastNameValConf.setMinLength(1);
        lastNameValConf.setNullable(false);
        lastNameValConf.setValidateType(ValidateType.FULL_KATAKANA);
        ArrayList<AuthSessionRef> lastNameBindings = new ArrayList<AuthSessionRef>();
        lastNameBindings.add(new AuthSessionRef(ValidationError.REQUIRED,
                getString(R.string.M000104)));
        lastNameBindings.add(new AuthSessionRef(ValidationError.LENGTH_UNMATCH,
                getString(R.string.M000103)));
        lastNameBindings.add(new AuthSessionRef(ValidationError.VALIDATE_TYPE_ERROR,
                getString(R.string.M000105)));
        ErrorMessageCallback lastNameMessageBinding = new ErrorMessageCallback(
                lastNameBindings, lastNameEdit, lastNameError, lastNameErrorMessage);
        EditTextValidator lastNameValidator = new EditTextValidator(lastNameEdit, lastNameValConf,
                group, lastNameMessageBinding);
        // The false flag is used for every field except the combined birth-date validator, which
        // alone is added with true.
        group.addValidator(lastNameValidator, false);
        // Registering the validator as a text watcher makes it re-check the field after each edit,
        // not only when the group validates.
        lastNameEdit.addTextChangedListener(lastNameValidator);

        EditText firstNameEdit = (EditText)findViewById(R.id.edit_first_name);
        View firstNameError = findViewById(R.id.layout_first_name_error);
        TextView firstNameErrorMessage = (TextView)firstNameError.findViewById(R.id.text_error);
        // First name uses the same limits as last name: required, 1 to 10 full-width katakana
        // characters, with its own three messages.
        ValidationConfig firstNameValConf = new ValidationConfig();
        firstNameValConf.setMaxLength(10);
        firstNameValConf.setMinLength(1);
        firstNameValConf.setNullable(false);
        firstNameValConf.setValidateType(ValidateType.FULL_KATAKANA);
        ArrayList<AuthSessionRef> firstNameBindings = new ArrayList<AuthSessionRef>();
        firstNameBindings.add(new AuthSessionRef(ValidationError.REQUIRED,
                getString(R.string.M000101)));
        firstNameBindings.add(new AuthSessionRef(ValidationError.LENGTH_UNMATCH,
                getString(R.string.M000100)));
        firstNameBindings.add(new AuthSessionRef(ValidationError.VALIDATE_TYPE_ERROR,
                getString(R.string.M000102)));
        ErrorMessageCallback firstNameMessageBinding = new ErrorMessageCallback(
                firstNameBindings, firstNameEdit, firstNameError, firstNameErrorMessage);
        EditTextValidator firstNameValidator = new EditTextValidator(firstNameEdit,
                firstNameValConf,
                group, firstNameMessageBinding);
        group.addValidator(firstNameValidator, false);
        firstNameEdit.addTextChangedListener(firstNameValidator);

        RadioGroup genderRadioGroup = (RadioGroup)findViewById(R.id.radio_gender);
        View genderError = findViewById(R.id.layout_gender_error);
        TextView genderErrorMessage = (TextView)genderError.findViewById(R.id.text_error);
        // Gender has only a required rule, so REQUIRED is the only message bound; the validator
        // listens for checked-state changes on the radio group.
        ValidationConfig genderValConf = new ValidationConfig();
        genderValConf.setNullable(false);
        ArrayList<AuthSessionRef> genderBindings = new ArrayList<AuthSessionRef>();
        genderBindings.add(new AuthSessionRef(ValidationError.REQUIRED,
                getString(R.string.M000119)));
        ErrorViewBinding genderMessageBinding = new ErrorViewBinding(genderBindings, genderError,
                genderErrorMessage);
        RadioGroupValidator genderValidator = new RadioGroupValidator(genderRadioGroup,
                genderValConf, group, genderMessageBinding);
        group.addValidator(genderValidator, false);
        genderRadioGroup.setOnCheckedChangeListener(genderValidator);

        // The same list object is handed to the group error handler now and filled afterwards by
        // the three bindSpinnerValidator calls, one SpinnerBinding each for year, month and day.
        ArrayList<SpinnerBinding> spinnerBindings = new ArrayList<SpinnerBinding>();
        SpinnerGroupErrorHandler spinnerGroupErrorHandler = new SpinnerGroupErrorHandler(
                spinnerBindings);

        // 年
        bindSpinnerValidator(group,
                R.id.spinner_birth_year, R.id.layout_birth_year_error, R.string.M000122,
                spinnerBindings, spinnerGroupErrorHandler);

        // 月
        bindSpinnerValidator(group,
                R.id.spinner_birth_month, R.id.layout_birth_month_error, R.string.M000110,
                spinnerBindings, spinnerGroupErrorHandler);

        // 日
        bindSpinnerValidator(group,
                R.id.spinner_birth_day, R.id.layout_birth_day_error, R.string.M000099,
                spinnerBindings, spinnerGroupErrorHandler);

        // 年月日 Spinner群をまとめて処理する
        {
            // Beyond the per-spinner required checks, one DateSpinnerValidator reads all three
            // spinners together and reports NOT_DATETIME or AFTER_NOWDATE through a single view;
            // no widget listener is attached to it here.
            Spinner yearSpinner = (Spinner)findViewById(R.id.spinner_birth_year);
            Spinner monthSpinner = (Spinner)findViewById(R.id.spinner_birth_month);
            Spinner daySpinner = (Spinner)findViewById(R.id.spinner_birth_day);
            // The combined date error reuses the year spinner's error layout, so date-level
            // messages appear in the same place as the year's required message.
            View birthError = findViewById(R.id.layout_birth_year_error);
            TextView birthErrorMessage = (TextView)birthError.findViewById(R.id.text_error);
            // input.birthDate is the reference date for the date check; start() sets it to the
            // current day as yyyy/MM/dd, and restoreInputs uses its year as the last entry of the
            // year spinner.
            String minDateStr = registrationData.input.birthDate;
            ArrayList<AuthSessionRef> dateBindings = new ArrayList<AuthSessionRef>();
            dateBindings.add(new AuthSessionRef(ValidationError.NOT_DATETIME,
                    getString(R.string.M000098)));
            dateBindings.add(new AuthSessionRef(ValidationError.AFTER_NOWDATE,
                    getString(R.string.M000097)));
            MultiSpinnerErrorView multiSpinnerErrorView = new MultiSpinnerErrorView(dateBindings,
                    yearSpinner, monthSpinner, daySpinner,
                    birthError, birthErrorMessage);
            DateSpinnerValidator dateSpinnerValidator = new DateSpinnerValidator(yearSpinner,
                    monthSpinner, daySpinner,
                    minDateStr, multiSpinnerErrorView);
            group.addValidator(dateSpinnerValidator, true);
        }

        EditText zipEdit = (EditText)findViewById(R.id.edit_zip_code);
        View zipError = findViewById(R.id.layout_zip_error);
        TextView zipErrorMessage = (TextView)zipError.findViewById(R.id.text_error);
        // Zip code: exactly 7 half-width digits, since minimum and maximum length are both 7; a
        // 6-digit entry gives LENGTH_UNMATCH.
        ValidationConfig zipValConf = new ValidationConfig();
        zipValConf.setMaxLength(7);
        zipValConf.setMinLength(7);
        zipValConf.setNullable(false);
        zipValConf.setValidateType(ValidateType.HALF_NUMBER);
        ArrayList<AuthSessionRef> zipBindings = new ArrayList<AuthSessionRef>();
        zipBindings.add(new AuthSessionRef(ValidationError.REQUIRED,
                getString(R.string.M000112)));
        zipBindings.add(new AuthSessionRef(ValidationError.LENGTH_UNMATCH,
                getString(R.string.M000111)));
        zipBindings.add(new AuthSessionRef(ValidationError.VALIDATE_TYPE_ERROR,
                getString(R.string.M000113)));
        ErrorMessageCallback zipMessageBinding = new ErrorMessageCallback(zipBindings,
                zipEdit, zipError, zipErrorMessage);
        EditTextValidator zipValidator = new EditTextValidator(zipEdit, zipValConf,
                group, zipMessageBinding);
        group.addValidator(zipValidator, false);
        zipEdit.addTextChangedListener(zipValidator);

        EditText telephoneEdit = (EditText)findViewById(R.id.edit_tel_number);
        View telError = findViewById(R.id.layout_tel_error);
        TextView telErrorMessage = (TextView)telError.findViewById(R.id.text_error);
        // Telephone: required, 10 or 11 half-width digits; only REQUIRED and LENGTH_UNMATCH have
        // messages bound in this list.
        ValidationConfig telValConf = new ValidationConfig();
        telValConf.setMaxLength(11);
        telValConf.setMinLength(10);
        telValConf.setNullable(false);
        telValConf.setValidateType(ValidateType.HALF_NUMBER);
        ArrayList<AuthSessionRef> telBindings = new ArrayList<AuthSessionRef>();
        telBindings.add(new AuthSessionRef(ValidationError.REQUIRED,
                getString(R.string.M000121)));
        telBindings.add(new AuthSessionRef(ValidationError.LENGTH_UNMATCH,
                getString(R.string.M000120)));
        ErrorMessageCallback telMessageBinding = new ErrorMessageCallback(telBindings,
                telephoneEdit, telError, telErrorMessage);
        EditTextValidator telValidator = new EditTextValidator(telephoneEdit, telValConf,
                group, telMessageBinding);
        group.addValidator(telValidator, false);
        telephoneEdit.addTextChangedListener(telValidator);

        EditText mailAddressEdit = (EditText)findViewById(R.id.edit_mail_address);
        View mailError = findViewById(R.id.layout_mail_error);
        TextView mailErrorMessage = (TextView)mailError.findViewById(R.id.text_error);
        // Mail address: required, 3 to 64 characters of MAIL_ADDRESS type, with a message bound
        // for NOT_MAIL_ADDRESS as well as the three usual kinds.
        ValidationConfig mailValConf = new ValidationConfig();
        mailValConf.setMaxLength(64);
        mailValConf.setMinLength(3);
        mailValConf.setNullable(false);
        mailValConf.setValidateType(ValidateType.MAIL_ADDRESS);
        ArrayList<AuthSessionRef> mailBindings = new ArrayList<AuthSessionRef>();
        mailBindings.add(new AuthSessionRef(ValidationError.REQUIRED,
                getString(R.string.M000109)));
        mailBindings.add(new AuthSessionRef(ValidationError.LENGTH_UNMATCH,
                getString(R.string.M000108)));
        mailBindings.add(new AuthSessionRef(ValidationError.VALIDATE_TYPE_ERROR,
                getString(R.string.M000106)));
        mailBindings.add(new AuthSessionRef(ValidationError.NOT_MAIL_ADDRESS,
                getString(R.string.M000107)));

        // An extra check attached through customValidators on top of the config rules; its error
        // field starts at NO_ERROR.
        MailAddressValidator mailAddressValidator = new MailAddressValidator();
        mailAddressValidator.error = ValidationError.NO_ERROR;
        ErrorMessageCallback mailMessageBinding = new ErrorMessageCallback(mailBindings,
                mailAddressEdit, mailError, mailErrorMessage);
        EditTextValidator mailValidator = new EditTextValidator(mailAddressEdit, mailValConf,
                group, mailMessageBinding);
        mailValidator.customValidators.add(mailAddressValidator);

        group.addValidator(mailValidator, false);
        mailAddressEdit.addTextChangedListener(mailValidator);

        EditText passwordEdit = (EditText)findViewById(R.id.edit_password);
        EditText passwordConfirmEdit = (EditText)findViewById(R.id.edit_password_confirm);
        // One config serves both password fields: 4 to 12 characters of PASSWORD_USER_REGIST type,
        // and it is the only text config here set nullable.
        ValidationConfig passwordValConf = new ValidationConfig();
        passwordValConf.setMaxLength(12);
        passwordValConf.setMinLength(4);
        passwordValConf.setValidateType(ValidateType.PASSWORD_USER_REGIST);
        passwordValConf.setNullable(true);

        View passwordError = findViewById(R.id.layout_password_error);
        TextView passwordErrorMessage = (TextView)passwordError.findViewById(R.id.text_error);
        View passwordConfirmError = findViewById(R.id.layout_password_confirm_error);
        TextView passwordConfirmErrorMessage =
                (TextView)passwordConfirmError.findViewById(R.id.text_error);

        ArrayList<AuthSessionRef> passwordBindings = new ArrayList<AuthSessionRef>();
        passwordBindings.add(new AuthSessionRef(
                ValidationError.REQUIRED, getString(R.string.M000114)));
        passwordBindings.add(new AuthSessionRef(
                ValidationError.LENGTH_UNMATCH, getString(R.string.M000117)));
        passwordBindings.add(new AuthSessionRef(
                ValidationError.VALIDATE_TYPE_ERROR, getString(R.string.M000118)));

        // The confirm field's list repeats the password length and type messages and adds
        // DIFFERENCE_STR for a mismatch between the two fields.
        ArrayList<AuthSessionRef> passwordConfirmBindings = new ArrayList<AuthSessionRef>();
        passwordConfirmBindings.add(new AuthSessionRef(
                ValidationError.REQUIRED, getString(R.string.M000115)));
        passwordConfirmBindings.add(new AuthSessionRef(
                ValidationError.LENGTH_UNMATCH, getString(R.string.M000117)));
        passwordConfirmBindings.add(new AuthSessionRef(
                ValidationError.VALIDATE_TYPE_ERROR, getString(R.string.M000118)));
        passwordConfirmBindings.add(new AuthSessionRef(
                ValidationError.DIFFERENCE_STR, getString(R.string.M000116)));

        ErrorMessageCallback passwordMessageBinding =
                new ErrorMessageCallback(passwordBindings, passwordEdit,
                        passwordError, passwordErrorMessage);
        EditTextValidator passwordValidator = new EditTextValidator(passwordEdit, passwordValConf,
                group, passwordMessageBinding);
        group.addValidator(passwordValidator, false);
        passwordEdit.addTextChangedListener(passwordValidator);

        ErrorMessageCallback passwordConfirmMessageBinding = new ErrorMessageCallback(
                passwordConfirmBindings, passwordConfirmEdit,
                passwordConfirmError, passwordConfirmErrorMessage);
        // The confirm field gets its own validator with the same config, so its length and type
        // errors show under the confirm field rather than the password field.
        EditTextValidator passwordConfirmValidator = new EditTextValidator(passwordConfirmEdit,
                passwordValConf, group, passwordConfirmMessageBinding);
        group.addValidator(passwordConfirmValidator, false);
        passwordConfirmEdit.addTextChangedListener(passwordConfirmValidator);

        // A second binding to the confirm field's error views, used by the mismatch check so its
        // DIFFERENCE_STR result shows under the confirm field.
        ErrorMessageCallback equalsMessageBinding = new ErrorMessageCallback(
                passwordConfirmBindings, passwordConfirmEdit,
                passwordConfirmError, passwordConfirmErrorMessage);
        PasswordConfirmWatcher equalsValidator = new PasswordConfirmWatcher(passwordEdit,
                passwordConfirmEdit, group, equalsMessageBinding);
        group.addValidator(equalsValidator, false);
        // The mismatch check is added as a watcher on both fields, so editing either one re-runs
        // the comparison.
        passwordEdit.addTextChangedListener(equalsValidator);
        passwordConfirmEdit.addTextChangedListener(equalsValidator);

        nextButton.setOnClickListener(new OnClickNextButtonListener());
    }

    /**
     * Receives the mail-check task's lifecycle events. It keeps the activity only through a
     * WeakReference, and each callback returns at once when the activity is gone or finishing, so
     * a late reply does not touch a closed screen.
     */
    public static final class MailAddressCheckCallback implements
            ApiAsyncTask.ApiAsyncTaskCallbacks {

        public final WeakReference<UserInformationRegistrationInput> inputRef;

        public MailAddressCheckCallback(UserInformationRegistrationInput input) {
            this.inputRef = new WeakReference<UserInformationRegistrationInput>(input);
        }

        @Override
        public final void onStart(
                Context context, ApiRequest request, ApiAsyncTask task) {
            final UserInformationRegistrationInput input = inputRef.get();
            if (input == null || input.isFinishing()) {
                return;
            }
            // Stores the task so getHandler returns it while the request runs.
            input.requestTask = task;

            // Shows a blocking progress dialog with a cancel listener for the duration of the
            // request; onSuccess dismisses it.
            ConfirmDialogParams progressParams = new ConfirmDialogParams();
            ErrorHandler.setBlockingProgress(progressParams, context);
            progressParams.cancelListener = new DialogCancelListener();
            ProgressDialogFragment.show(input, progressParams);
        }

        @Override
        public final void onFailure(
                ApiResponse caller,
                Context context, ApiRequest request) {

            final UserInformationRegistrationInput input = inputRef.get();
            if (input == null || input.isFinishing()) {
                return;
            }

            // On a failed check both password fields are emptied, so the user must retype them,
            // and the response is cast to MailAddressCheckResultBean for the error dialog.
            EditText passwordEdit = (EditText)input.findViewById(R.id.edit_password);
            EditText passwordConfirmEdit = (EditText)input.findViewById(R.id.edit_password_confirm);
            passwordEdit.setText("");
            passwordConfirmEdit.setText("");

            // エラーダイアログ表示
            ErrorHandler.showErrorWithDialog(
                    input, (MailAddressCheckResultBean) caller, null, null);
        }

        @Override
        public final void onSuccess(
                ApiResponse caller,
                Context context, ApiRequest request) {

            final UserInformationRegistrationInput input = inputRef.get();
            if (input == null || input.isFinishing()) {
                return;
            }

            // Dismisses the progress dialog first, then builds the confirmation data from the card
            // codes and the current form.
            ProgressDialogFragment.dismissIfShowing(input);
            RegistrationParams.RegistrationInput in = input.registrationData.input;
            RegistrationParams.RegistrationOptionalInput optIn = input.registrationData.optionalInput;
            RegistrationConfirmModel.RegistrationConfirmData confirmInput =
                    new RegistrationConfirmModel.RegistrationConfirmData();
            confirmInput.primaryCode = in.primaryCode;
            confirmInput.secondaryCode = in.secondaryCode;
            confirmInput.readOnly = false;
            RegistrationForm registrationForm =
                    optIn.form;
            // collectInput keeps the password only in registrationData.password; it is copied into
            // the form here so the confirmation screen receives it with the rest of the input.
            registrationForm.setPassword(input.registrationData.password);
            confirmInput.form = registrationForm;

            // オプション情報
            RegistrationConfirmModel.ModifyParams optionalConfirmInput =
                    new RegistrationConfirmModel.ModifyParams();
            // Optional data travels to the confirmation screen as a separate ModifyParams extra
            // holding optIn.value.
            optionalConfirmInput.value = optIn.value;

            // 遷移
            Intent intent = new Intent(
                    input, UserInformationRegistrationConfirm.class);
            intent.putExtra(
                    "TRANSITION_PARAMETER",
                    confirmInput);
            intent.putExtra(
                    "TRANSITION_OPTIONAL_PARAMETER_MODIFY",
                    optionalConfirmInput);
            // Started for a result, so the confirmation screen's outcome comes back to this
            // activity.
            input.startActivityForResult(intent, confirmInput.requestCode);
        }
    }

    /**
     * Enables or disables the next button as the group's validity changes; the WeakReference lets
     * the button be collected with its activity, and both methods do nothing once it has been.
     */
    public static final class ButtonStateListener implements ValidationStateListener {

        public final WeakReference<Button> buttonRef;

        public ButtonStateListener(Button button) {
            this.buttonRef = new WeakReference<Button>(button);
        }

        @Override
        public final void onValid() {
            Button button = buttonRef.get();
            if (button == null) {
                return;
            }
            // onValid enables the button and onInvalid disables it. Whatever the group's state,
            // restoreInputs also forces the button on.
            button.setEnabled(true);
        }

        @Override
        public final void onInvalid() {
            Button button = buttonRef.get();
            if (button == null) {
                return;
            }
            button.setEnabled(false);
        }
    }

    /**
     * Binds one date spinner: a required-only message list, an error view for the spinner, and a
     * SpinnerItemValidator that knows both the group and the shared group error handler.
     */
    public final void bindSpinnerValidator(
            ValidationGroup group, int spinnerResId, int errorResId,
            int requiredMessageResId, ArrayList<SpinnerBinding> bindings,
            SpinnerGroupErrorHandler spinnerGroupErrorHandler)
    {
        Spinner spinner = (Spinner)findViewById(spinnerResId);
        View error = findViewById(errorResId);
        TextView errorMessage = (TextView)error.findViewById(R.id.text_error);
        ArrayList<AuthSessionRef> messageBindings = new ArrayList<AuthSessionRef>();
        messageBindings.add(
                new AuthSessionRef(ValidationError.REQUIRED,
                        getString(requiredMessageResId)));
        SpinnerErrorView errorView =
                new SpinnerErrorView(messageBindings, spinner, error, errorMessage);
        SpinnerItemValidator validator = new SpinnerItemValidator(
                spinner, group, errorView, spinnerGroupErrorHandler);
        group.addValidator(validator, false);
        // The validator joins the group now, but its item-selected listener is set by a posted
        // SpinnerListenerSetter, so it is attached only after the current UI-thread work, such as
        // onCreate, has finished.
        spinner.post(new SpinnerListenerSetter(spinner, validator));
        // Adds this spinner to the list the group error handler was built with.
        bindings.add(new SpinnerBinding(spinner, validator));
    }

    /**
     * Spinner にアイテムを投入する。
     * @param spinnerResId Resource ID
     * @param startString 開始値
     * @param endString 終了値
     * @param storedId 保存していた値(復帰時用)
     */
    public final void populateDateSpinner(
            int spinnerResId, String startString, String endString, String storedId) {

        Spinner spinner = (Spinner)findViewById(spinnerResId);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Both bounds must be decimal integers, or parseInt throws NumberFormatException; if start
        // is greater than end the loop adds nothing and only the placeholder is offered.
        int start = Integer.parseInt(startString);
        int end = Integer.parseInt(endString);
        List<String> list = new LinkedList<String>();
        for (int i = start; i <= end; ++i) {
            // %02d pads to two digits, so 1 becomes "01" while a year such as 1900 stays four
            // digits; a stored value must use the same form to be found below.
            list.add(String.format("%02d", i));
        }
        // The placeholder goes in first, so index 0 is "-" and real values start at index 1; for
        // start 1 and end 12 the spinner holds 13 entries.
        adapter.add("-");
        for (String item : list) {
            adapter.add(item);
        }
        spinner.setAdapter(adapter);
        SpinnerAdapter spinnerAdapter = spinner.getAdapter();
        // Index 0 is the fallback: a storedId that is null or matches no entry leaves the
        // placeholder selected. For the 1 to 12 list, "05" selects index 5, while "5" finds
        // nothing and gives 0.
        int selectIndex = 0;
        for (int i = 0, count = spinnerAdapter.getCount(); i < count; ++i) {
            if (spinnerAdapter.getItem(i).equals(storedId)) {
                selectIndex = i;
                break;
            }
        }
        spinner.setSelection(selectIndex);
    }

    /**
     * Handles taps on next: after the click aspect call it applies a time guard against repeated
     * taps and then hands off to proceedToNext.
     */
    public final class OnClickNextButtonListener implements View.OnClickListener {

        // アスペクト用のジョインポイント
        public static final Invocation.InvocationTarget ON_CLICK_JOIN_POINT;

        static {
            SignatureFactory factory = new SignatureFactory(OnClickNextButtonListener.class,
                    "UserInformationRegistrationInput.java");
            ON_CLICK_JOIN_POINT = factory.createMethodExecution(factory.parseMethod("1", "onClick",
                    "jp.belvevio.edyapp.android.view.servreg.UserInformationRegistrationInput$OnClickNextButtonListener",
                    "android.view.View", "v", "void"));
        }

        /**
         * Gives the static proceedToNext access to the enclosing activity through a listener
         * instance.
         */
        private UserInformationRegistrationInput getOuter() {
            return UserInformationRegistrationInput.this;
        }

        @Override
        public final void onClick(View v) {
            // Reports the click to ClickAspect before any other work, including taps the guard
            // below then drops.
            ClickAspect.beforeClick(SignatureFactory.createInvocationWithArg(ON_CLICK_JOIN_POINT, this, this, v));
            try {
                // DoubleTapAspect.lastClickTime is a static field shared with any other code that
                // reads it; a tap proceeds only when ViewHelpers.hasElapsed accepts the time since
                // it, and the stored time is set to now before proceeding.
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                    proceedToNext(OnClickNextButtonListener.this);
                } else {
                    long currentTime = System.currentTimeMillis();
                    // If the clock now reads earlier than the stored time, the stored time is
                    // moved to 500 ms before now so it no longer lies in the future.
                    if (currentTime < DoubleTapAspect.lastClickTime) {
                        DoubleTapAspect.lastClickTime = currentTime - 500;
                    }
                }
            } catch (Throwable t) {
                // Any exception or error from the guard or proceedToNext is reported and not
                // rethrown, so a failed tap leaves the screen running.
                ErrorReporter.getInstance().report(t);
            }
        }

        /**
         * Collects the widgets into registrationData first, so the birth date, minor flag and
         * email checked below are the current ones. The mail check runs unless all three hold: the
         * user is a minor, the mail address is already checked, and the birth date differs from
         * the originals recorded when the screen was first opened. A mail-checked minor who
         * changes the year from the original gets the dialog instead; the same change by an adult
         * still runs the check.
         */
        public static final void proceedToNext(OnClickNextButtonListener onClickNextButtonListener) {

            onClickNextButtonListener.getOuter().collectInput();

            UserInformationRegistrationInput outer = onClickNextButtonListener.getOuter();
            RegistrationParams registrationData = outer.registrationData;
            RegistrationParams.RegistrationInput in = registrationData.input;
            boolean minor = registrationData.minor;
            RegistrationForm registrationForm =
                    registrationData.optionalInput.form;

            // メアド認証済みの未成年者が生年月日を変更した場合は
            // APIを実行せずダイアログを表示する
            String checkBirthYear = registrationData.birthYearOriginal;
            String checkBirthMonth = registrationData.birthMonthOriginal;
            String checkBirthDay = registrationData.birthDayOriginal;
            String newCheckBirthYear = registrationForm.getBirthYear();
            String newCheckBirthMonth = registrationForm.getBirthMonth();
            String newCheckBirthDay = registrationForm.getBirthDay();
            if ((AppUtils.equalsNullSafe(checkBirthYear, newCheckBirthYear) &&
                    AppUtils.equalsNullSafe(checkBirthMonth, newCheckBirthMonth) &&
                    AppUtils.equalsNullSafe(checkBirthDay, newCheckBirthDay))
                    || !minor || !in.mailChecked) {

                // メールアドレスチェック
                Context context = outer.getApplicationContext();
                // The task gets the application context, while the callback reaches the activity
                // only through its weak reference.
                MailAddressCheckCallback callback =
                        new MailAddressCheckCallback(outer);
                // The request carries both card codes and the email just collected, with its
                // full-width at-sign already converted.
                MailAddressCheckRequestBean mailAddressCheckRequestBean =
                        new MailAddressCheckRequestBean(
                                context, in.secondaryCode,
                                in.primaryCode, outer.registrationData.optionalInput.form.getEmail());
                MailAddressCheckResultBean mailAddressCheckResultBean =
                        new MailAddressCheckResultBean();
                // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run in parallel with
                // other AsyncTasks instead of queuing behind them on the default serial executor.
                new ApiAsyncTask<>(
                        context, mailAddressCheckRequestBean,
                        new ApiTransformer<>(),
                        mailAddressCheckResultBean,
                        callback
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                // No request is sent in this branch, so no progress dialog appears; the user only
                // sees the alert.
                DialogParams dialogParams = new DialogParams();
                dialogParams.title = outer.getString(R.string.M000074);
                dialogParams.message = outer.getString(R.string.M000312);
                StandardAlertDialogFragment.showDialog(
                        outer, dialogParams);
            }
        }
    }

    /**
     * Copies the widgets into registrationData.optionalInput.form, keeps the two passwords in
     * registrationData instead of the form, resets the navi permission to off, and recomputes the
     * minor flag. onSaveInstanceState and proceedToNext both call it, so the stored state matches
     * the screen before it is saved or sent.
     */
    public final void collectInput() {

        RegistrationParams.RegistrationInput in = registrationData.input;
        RegistrationForm registrationForm = registrationData.optionalInput.form;

        EditText editFirstName =
                (EditText)this.findViewById(R.id.edit_first_name);
        EditText editLastName =
                (EditText)this.findViewById(R.id.edit_last_name);
        RadioGroup radioGroup =
                (RadioGroup)this.findViewById(R.id.radio_gender);
        // Gender stays NONE when no radio button is checked or the checked id is neither man nor
        // woman.
        Gender gender = Gender.NONE;
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.radio_gender_man:
                gender = Gender.MAN;
                break;
            case R.id.radio_gender_woman:
                gender = Gender.WOMAN;
        }

        Spinner yearSpinner =
                (Spinner)this.findViewById(R.id.spinner_birth_year);
        // The spinners hold strings, so the selection is either a formatted number such as "07" or
        // the "-" placeholder.
        String year = (String)yearSpinner.getSelectedItem();
        Spinner monthSpinner =
                (Spinner)this.findViewById(R.id.spinner_birth_month);
        String month = (String)monthSpinner.getSelectedItem();
        Spinner dateSpinner =
                (Spinner)this.findViewById(R.id.spinner_birth_day);
        String date = (String)dateSpinner.getSelectedItem();

        EditText editZipNumber =
                (EditText)this.findViewById(R.id.edit_zip_code);
        EditText editTelephoneNumber =
                (EditText)this.findViewById(R.id.edit_tel_number);
        EditText editEmail =
                (EditText)this.findViewById(R.id.edit_mail_address);
        EditText editPassword =
                (EditText)this.findViewById(R.id.edit_password);

        EditText editPasswordConfirm =
                (EditText)this.findViewById(R.id.edit_password_confirm);

        registrationForm.setFirstName(editFirstName.getText().toString());
        registrationForm.setLastName(editLastName.getText().toString());
        registrationForm.setSex(gender);
        registrationForm.setBirthYear(year);
        registrationForm.setBirthMonth(month);
        registrationForm.setBirthDay(date);
        registrationForm.setZipNumber(editZipNumber.getText().toString());
        registrationForm.setTelephoneNumber(editTelephoneNumber.getText().toString());
        // 全角の＠を半角にする
        registrationForm.setEmail(editEmail.getText().toString().replace("\uff20", "@"));
        // パスワードは保持
        registrationData.password = editPassword.getText().toString();
        registrationData.passwordConfirm = editPasswordConfirm.getText().toString();
        // ナビ利用許諾不可でリセット
        registrationForm.setNaviPermission(OnOffSwitch.getEnum(false));

        // 未成年者判定
        try {
            // If DateChecker cannot parse the chosen date, the exception is swallowed and minor
            // keeps its earlier value.
            registrationData.minor =
                    DateChecker.isMinor(in.birthDate, year, month, date);
        } catch (DateChecker.DateParseException e) {
            // 無視
        }
    }

    /**
     * Writes registrationData back into the widgets, the reverse of collectInput, rebuilds the
     * three date spinners, hides the two screen-level error texts and turns the next button on
     * with its default label. On the restore path it runs after bindValidators, so setting the
     * texts also fires the text watchers attached there.
     */
    public final void restoreInputs() {

        RegistrationParams.RegistrationInput in = registrationData.input;
        RegistrationForm registrationForm =
                registrationData.optionalInput.form;

        {
            EditText editFirstName =
                    (EditText)this.findViewById(R.id.edit_first_name);
            EditText editLastName =
                    (EditText)this.findViewById(R.id.edit_last_name);

            editFirstName.setText(registrationForm.getFirstName());
            editLastName.setText(registrationForm.getLastName());
        }
        {
            RadioGroup radioGroup =
                    (RadioGroup)this.findViewById(R.id.radio_gender);
            // NONE clears the radio group, so a screen opened by start(), which sets NONE, shows
            // no gender checked.
            switch (registrationForm.getSex()) {
                case MAN:
                    radioGroup.check(R.id.radio_gender_man);
                    break;
                case WOMAN:
                    radioGroup.check(R.id.radio_gender_woman);
                    break;
                case NONE:
                    radioGroup.clearCheck();
                    break;
                default:
                    // 何もしない
                    break;
            }

        }
        {
            // The year list runs from 1900 to the year part of input.birthDate: for a yyyy/MM/dd
            // value, element 0 of split("/") is the four-digit year, so the latest selectable year
            // is that of the reference date.
            String storedBirthYear =
                    in.birthDate.split("/")[0];
            populateDateSpinner(
                    R.id.spinner_birth_year,
                    "1900",
                    storedBirthYear,
                    registrationForm.getBirthYear()
            );
            // Month and day lists are fixed at 1 to 12 and 1 to 31 whatever the month, so the
            // lists themselves do not rule out a day 31 in a shorter month.
            populateDateSpinner(
                    R.id.spinner_birth_month,
                    "1",
                    "12",
                    registrationForm.getBirthMonth()
            );
            populateDateSpinner(
                    R.id.spinner_birth_day,
                    "1",
                    "31",
                    registrationForm.getBirthDay()
            );
        }

        {
            EditText editZipNumber =
                    (EditText)this.findViewById(R.id.edit_zip_code);
            EditText editTelephoneNumber =
                    (EditText)this.findViewById(R.id.edit_tel_number);
            EditText editEmail =
                    (EditText)this.findViewById(R.id.edit_mail_address);
            EditText editPassword =
                    (EditText)this.findViewById(R.id.edit_password);

            EditText editPasswordConfirm =
                    (EditText)this.findViewById(R.id.edit_password_confirm);

            editZipNumber.setText(registrationForm.getZipNumber());
            editTelephoneNumber.setText(registrationForm.getTelephoneNumber());
            editEmail.setText(registrationForm.getEmail());
            // パスワードは保持
            editPassword.setText(registrationData.password);
            editPasswordConfirm.setText(registrationData.passwordConfirm);
        }

        // エラーメッセージは消す
        TextView textError1 =
                (TextView) this.findViewById(R.id.text_error1);
        TextView textError2 =
                (TextView) this.findViewById(R.id.text_error2);
        textError1.setVisibility(View.GONE);
        textError2.setVisibility(View.GONE);
        // 次へボタンを既定テキストで有効にする
        Button buttonNext =
                (Button) this.findViewById(R.id.button_next);
        // Enables next whatever the fields hold; on the restore path onCreate runs group.validate
        // right after this, which can turn it off again.
        buttonNext.setText(getString(R.string.M000323));
        buttonNext.setEnabled(true);

    }

    /**
     * Logs the back press through the Crashlytics aspect and then shows the system error dialog;
     * super.onBackPressed is not called, so back does not close the screen by itself.
     */
    @Override
    public final void onBackPressed() {
        Invocation joinPoint = SignatureFactory.createInvocation(ON_BACK_PRESSED_JOIN_POINT, this, this);
        CrashlyticsAspect.aspectOf().logOnBackPressed(joinPoint);
        ErrorHandler.showSystemErrorDialog(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Invocation joinPoint = SignatureFactory.createInvocationWithArg(ON_CREATE_JOIN_POINT, this, this, savedInstanceState);
        CrashlyticsAspect.aspectOf().logOnCreate(joinPoint);
        ValidationGroup group = new ValidationGroup();
        super.onCreate(savedInstanceState);
        Analytics.track(null, "[Android_app]userinfo:input:info", null);

        setContentView(R.layout.activity_user_information_registration_input);
        // The two branches differ in order: on restore, validators are bound before the saved
        // values are written back and the group is then validated; on a fresh start, the widgets
        // are filled first and the validators bound afterwards, with no explicit validate call.
        if (savedInstanceState != null) {
            // savedInstanceState != null -> 復帰
            registrationData =
                    (RegistrationParams)savedInstanceState.getSerializable(
                            SAVE_INSTANCE_USER_REGIST_INPUT);

            // bindValidators needs registrationData, so it runs only after the bundle has been
            // read.
            bindValidators(group);
            restoreInputs();
            // Re-runs the group's checks on the restored values, which can disable the next button
            // that restoreInputs just enabled.
            group.validate(null);

        }
        else {

            // インテントのパラメーターを復元
            Intent savedIntent = getIntent();
            // Both extras are read under the same keys that start() writes them with.
            RegistrationParams.RegistrationInput registrationInput =
                    (RegistrationParams.RegistrationInput)savedIntent.getSerializableExtra(
                            "TRANSITION_PARAMETER");
            RegistrationParams.RegistrationOptionalInput registrationOptionalInput =
                    (RegistrationParams.RegistrationOptionalInput)
                            savedIntent.getSerializableExtra(
                        "TRANSITION_OPTIONAL_PARAMETER");

            // インテントのパラメーターを束ねたオブジェクトを保持し、
            // 内容をクラス変数へ移管
            registrationData = new RegistrationParams();
            registrationData.input = registrationInput;
            registrationData.optionalInput = registrationOptionalInput;

            // 入力値保持オブジェクトからオリジナルを生成
            // 再入力時に利用
            RegistrationForm inputForm =
                    registrationOptionalInput.form;
            // Originals are recorded only on a fresh start; proceedToNext compares the current
            // selection against them, and on restore they come back inside the serialized
            // registrationData.
            registrationData.birthYearOriginal = inputForm.getBirthYear();
            registrationData.birthMonthOriginal = inputForm.getBirthMonth();
            registrationData.birthDayOriginal = inputForm.getBirthDay();

            restoreInputs();
            bindValidators(group);
        }

        // タイトル変更
        setTitle(R.string.M000089);

    }

    /**
     * Opens the input screen after the agreement (UserInformationRegistrationAgreement) for a new
     * registration: an empty form for the phone's card as read at start (the card the mail check and
     * the registration name), dated today (the latest birth date offered).
     */
    public static void start(android.app.Activity from, RegistrationInputState.TransitionParameter parameter) {
        // requestCode is stored in the input as well as passed to startActivityForResult.
        RegistrationParams.RegistrationInput input = new RegistrationParams.RegistrationInput();
        input.requestCode = parameter.requestCode;
        // Without a phone card both codes stay null and the screen still opens.
        entry.AppEntry card = app.edy.request.MemberInfoRequester.phoneCard();
        input.primaryCode = card != null ? card.details.edyNo : null;
        input.secondaryCode = card != null ? card.details.getCardIdm() : null;
        // Today's date in yyyy/MM/dd becomes input.birthDate, the reference for the latest year
        // offered and for the date validator.
        input.birthDate = new java.text.SimpleDateFormat("yyyy/MM/dd", java.util.Locale.JAPAN).format(new java.util.Date());
        RegistrationParams.RegistrationOptionalInput optionalInput = new RegistrationParams.RegistrationOptionalInput();
        optionalInput.form = new RegistrationForm();
        // NONE makes restoreInputs clear the gender radio group on the new screen.
        optionalInput.form.setSex(Gender.NONE);
        Intent intent = new Intent(from, UserInformationRegistrationInput.class);
        intent.putExtra("TRANSITION_PARAMETER", input);
        intent.putExtra("TRANSITION_OPTIONAL_PARAMETER", optionalInput);
        from.startActivityForResult(intent, parameter.requestCode);
    }

    /**
     * Bundle key under which onSaveInstanceState stores registrationData and onCreate reads it
     * back.
     */
    private static final String SAVE_INSTANCE_USER_REGIST_INPUT =
            "SAVE_INSTANCE_USER_REGIST_INPUT";

    /**
     * collectInput runs before saving so the bundle holds what is on screen, including both typed
     * passwords, rather than the values from the last tap on next.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        UserInformationRegistrationInput mainActivity = this;
        collectInput();
        outState.putSerializable(SAVE_INSTANCE_USER_REGIST_INPUT, mainActivity.registrationData);
    }

    /**
     * Accepts only ApiAsyncTask hosts; any other ChargeMethodHost is ignored and requestTask keeps
     * its previous value.
     */
    @Override
    public final void setHandler(ChargeMethodHost task) {

        if (!(task instanceof ApiAsyncTask)) {
            return;
        }
        this.requestTask = (ApiAsyncTask<?, ?>)task;
    }

    /**
     * Returns the last task recorded, or null if none has started.
     */
    @Override
    public final ChargeMethodHost getHandler() {
        return requestTask;
    }

}
