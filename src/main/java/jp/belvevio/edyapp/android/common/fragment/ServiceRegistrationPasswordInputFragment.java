/*
 * Fragment for entering a service registration password, with validation as the user types.
 * onActivityCreated builds a ValidationGroup with three entries in this order: an input marker
 * target, an EditTextValidator on the password field, and a confirm marker target. Text edits
 * reach the EditTextValidator through a text watcher, and errors appear through an
 * ErrorIndicator.ViewIndicator. The group reports results to ActivityCallback, which finds this
 * fragment by id and forwards the result to its EventListener. The listener is kept across
 * recreation in the saved-state bundle.
 */
package jp.belvevio.edyapp.android.common.fragment;

import app.auth.model.AuthSessionRef;
import indicator.ErrorIndicator;
import validator.ValidatorTarget;
import app.input.validation.EditTextValidator;
import app.input.validation.InputMethod;
import app.input.validation.ValidateType;
import app.input.validation.ValidationCallback;
import app.input.validation.ValidationConfig;
import app.input.validation.ValidationError;
import app.input.validation.ValidationGroup;
import app.input.validation.ValidationStateListener;
import app.input.validation.Validatable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.view.ValidationErrorView;

public class ServiceRegistrationPasswordInputFragment extends Fragment implements Validatable {

    /**
     * Gets each validation result through ActivityCallback. Must be Serializable because
     * onSaveInstanceState stores it and onCreate restores it.
     */
    public EventListener eventListener;
    public EditText passwordField;
    public ValidationGroup validator;

    /**
     * Empty targets placed before and after the EditTextValidator in the group. isValid passes one
     * of them to validator.validate.
     */
    public ValidatorTarget inputValidationGroup;
    public ValidatorTarget confirmValidationGroup;

    public interface EventListener extends Serializable {
        void onResult(FragmentActivity activity, boolean isValid);
    }

    /**
     * Holds the activity only weakly and keeps the fragment id, not the fragment. Each result is
     * routed to whatever fragment currently has that id in the activity.
     */
    public static final class ActivityCallback
            implements ValidationStateListener {
        public final WeakReference<FragmentActivity> activityRef;
        public final int fragmentId;

        public ActivityCallback(FragmentActivity fragmentActivity, int fragmentId) {
            this.activityRef = new WeakReference<>(fragmentActivity);
            this.fragmentId = fragmentId;
        }

        @Override
        public final void onValid() {
            notifyResult(true);
        }

        @Override
        public final void onInvalid() {
            notifyResult(false);
        }

        /**
         * Drops the result if the activity has been collected or is finishing. If the lookup finds
         * no fragment or one of another class, the NullPointerException or ClassCastException is
         * swallowed and the result is lost.
         */
        public final void notifyResult(boolean isValid) {
            try {
                FragmentActivity fragmentActivity = this.activityRef.get();
                if ((fragmentActivity != null) && !fragmentActivity.isFinishing()) {
                    EventListener listener =
                            ((ServiceRegistrationPasswordInputFragment)
                                    fragmentActivity.getSupportFragmentManager().findFragmentById(this.fragmentId)).eventListener;
                    if (listener != null) {
                        listener.onResult(fragmentActivity, isValid);
                    }
                }
            } catch (RuntimeException ignored) {

            }
        }

    }

    @Override
    public final boolean isValid(boolean doExec) {
        // doExec true validates against the confirm target; false validates against the input
        // target.
        return validator.validate(doExec ? confirmValidationGroup : inputValidationGroup);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int textFieldRequiredErrorStringId = R.string.error_required;
        int textFieldSameErrorStringId = R.string.error_service_registration_same;
        int textFieldLengthErrorStringId = R.string.error_length;

        // getView is non-null here because onCreateView has already returned the inflated layout.
        // The layout must contain input_textfield and input_error_message.
        passwordField = (EditText) getView().findViewById(R.id.input_textfield);
        InputMethod.ALPHABET.setInputMethodTypeToEditText(passwordField, true);

        validator = new ValidationGroup();
        FragmentActivity fragmentActivity = getActivity();
        int fragmentId = getId();
        ActivityCallback callback = new ActivityCallback(fragmentActivity, fragmentId);

        validator.addListener(callback);

        inputValidationGroup = new ValidatorTarget();
        confirmValidationGroup = new ValidatorTarget();

        String inputText = getString(R.string.general_input_service_registration_password);
        String confirmText = getString(R.string.general_confirm_service_registration_password);
        // The input target is added first, the EditTextValidator second (204), and the confirm
        // target last (206).
        validator.addValidator(inputValidationGroup, false);

        View rootView = getView();

        ValidationConfig validationConfig = new ValidationConfig();
        // The bounds 4 and 12 are also the arguments of the length error message at 187.
        int maxLength = 12;
        validationConfig.setMaxLength(maxLength);

        int minLength = 4;
        validationConfig.setMinLength(minLength);

        validationConfig.setNullable(false);

        ValidateType validateType = ValidateType.PASSWORD_USER_REGIST;
        validationConfig.setValidateType(validateType);

        ValidationErrorView errorView = (ValidationErrorView) rootView.findViewById(R.id.input_error_message);

        // Each ValidationError kind is paired with its message. REQUIRED uses the input label.
        // VALIDATE_TYPE_ERROR uses the input and confirm labels. LENGTH_UNMATCH gets the label, 4
        // and 12.
        ArrayList<AuthSessionRef> errorList = new ArrayList<>();

        String errorMessage1 = getString(textFieldRequiredErrorStringId, new Object[]{inputText});
        AuthSessionRef validationError =
                new AuthSessionRef(ValidationError.REQUIRED, errorMessage1);
        errorList.add(validationError);

        String errorMessage2 =
                getString(textFieldSameErrorStringId, new Object[]{inputText, confirmText});
        validationError =
                new AuthSessionRef(ValidationError.VALIDATE_TYPE_ERROR, errorMessage2);
        errorList.add(validationError);

        Object[] args = new Object[]{inputText, minLength, maxLength};

        String errorMessage3 = getString(textFieldLengthErrorStringId, args);
        validationError =
                new AuthSessionRef(ValidationError.LENGTH_UNMATCH, errorMessage3);
        errorList.add(validationError);

        // The only callback of the EditTextValidator. It shows the message that matches the error
        // on errorView for passwordField.
        ErrorIndicator.ViewIndicator passwordErrorMessage =
                new ErrorIndicator.ViewIndicator(errorList, passwordField, errorView);

        EditText editText = passwordField;
        ValidationGroup validator = this.validator;
        ValidationCallback[] callBackList = new ValidationCallback[1];
        callBackList[0] = passwordErrorMessage;
        EditTextValidator editTextValidator =
                new EditTextValidator(editText, validationConfig, validator, callBackList);

        // Registering the validator both in the group and as a TextWatcher makes every edit of the
        // field trigger validation.
        this.validator.addValidator(editTextValidator, false);
        this.passwordField.addTextChangedListener(editTextValidator);
        this.validator.addValidator(confirmValidationGroup, false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Key must match the one written in onSaveInstanceState. A null entry leaves
            // eventListener unchanged.
            EventListener listener = (EventListener) savedInstanceState.getSerializable("SAVED_KEY_EVENT_LISTENER");
            if (listener != null) {
                //保存しておいたeventListenerを復元する
                this.eventListener = listener;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // フラグメントのレイアウトをインフレート
        return inflater.inflate(R.layout.service_registration_password, container, false);
    }

    @Override
    public final void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        // A null listener is stored as null, and onCreate skips it on restore.
        saveInstanceState.putSerializable("SAVED_KEY_EVENT_LISTENER", eventListener);
    }
}
