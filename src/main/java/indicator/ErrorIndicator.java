package indicator;

import android.view.View;
import android.widget.EditText;

import app.auth.model.AuthSessionRef;
import app.input.validation.EditTextValidator;
import app.input.validation.ValidateType;
import app.input.validation.ValidationCallback;
import app.input.validation.ValidationConfig;
import app.input.validation.ValidationError;
import app.input.validation.ValidationGroup;
import jp.belvevio.edyapp.android.common.view.ValidationErrorView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Marks an input view (text field, spinner, alert icon) as being in error or not. The error state is
 * the view's "activated" state, which the input backgrounds draw as a red frame; the state is kept
 * on the view, so a later valid result clears it.
 */
public final class ErrorIndicator {

    private ErrorIndicator() {
    }

    /**
     * Checks a required text field of minLength..maxLength characters of the given type as part of
     * the group: the field re-checks on every edit, and a failure shows typeMessage (or the
     * length message) in errorView and marks the field.
     */
    public static EditTextValidator show(EditText editText, ValidationErrorView errorView, ValidationGroup group,
            String typeMessage, int maxLength, int minLength, ValidateType type) {
        ValidationConfig config = new ValidationConfig();
        config.setMaxLength(maxLength);
        config.setMinLength(minLength);
        config.setNullable(false);
        config.setValidateType(type);
        List<AuthSessionRef> messages = new ArrayList<AuthSessionRef>();
        messages.add(new AuthSessionRef(ValidationError.REQUIRED, typeMessage));
        messages.add(new AuthSessionRef(ValidationError.VALIDATE_TYPE_ERROR, typeMessage));
        messages.add(new AuthSessionRef(ValidationError.LENGTH_UNMATCH, typeMessage));
        EditTextValidator validator = new EditTextValidator(editText, config, group,
                new ViewIndicator(messages, editText, errorView));
        group.addValidator(validator, false);
        editText.addTextChangedListener(validator);
        return validator;
    }

    /** Shows (valid == false) or clears the error state of the view. A null view is ignored. */
    public static void updateErrorState(View view, boolean valid) {
        if (view != null) {
            view.setActivated(!valid);
        }
    }

    /** Same as updateErrorState, arguments in the order the spinner callers use. */
    public static void setErrorBackground(boolean valid, View view) {
        updateErrorState(view, valid);
    }

    /** Same as updateErrorState, arguments in the order the amount spinner uses. */
    public static void apply(boolean valid, View view) {
        updateErrorState(view, valid);
    }

    /** Same as updateErrorState, for the security-code field. */
    public static void setErrorVisible(View view, boolean valid) {
        updateErrorState(view, valid);
    }

    /** Same as updateErrorState, for the point programme input fields. */
    public static void setErrorState(View view, boolean valid) {
        updateErrorState(view, valid);
    }

    /** Same as updateErrorState, for the security-code field of the device-change screen. */
    public static void setState(View view, boolean valid) {
        updateErrorState(view, valid);
    }

    /** Same as updateErrorState, for the feedback message field. */
    public static void updateBackground(View view, boolean valid) {
        updateErrorState(view, valid);
    }

    /** Same as updateErrorState, for the up/down amount field. */
    public static void applyValidState(View view, boolean valid) {
        updateErrorState(view, valid);
    }

    /** Whether the view is shown in error. */
    public static boolean isError(View view) {
        return view != null && view.isActivated();
    }

    /**
     * Shows a validator's result on its input field and error view: the field in error and the
     * message registered for the error kind, or neither when the input is valid.
     */
    public static final class ViewIndicator implements ValidationCallback {
        public final List<AuthSessionRef> messages;
        public final WeakReference<EditText> editRef;
        public final WeakReference<ValidationErrorView> errorViewRef;

        public ViewIndicator(List<AuthSessionRef> messages, EditText edit, ValidationErrorView errorView) {
            this.messages = messages;
            this.editRef = new WeakReference<EditText>(edit);
            this.errorViewRef = new WeakReference<ValidationErrorView>(errorView);
        }

        @Override
        public void onValidated(boolean isSuccess, ValidationError error, ValidationConfig rules, String value) {
            updateErrorState(editRef.get(), isSuccess);
            ValidationErrorView errorView = errorViewRef.get();
            if (errorView == null) {
                return;
            }
            String message = null;
            if (!isSuccess) {
                for (AuthSessionRef entry : messages) {
                    if (entry.service == error) {
                        message = entry.token;
                        break;
                    }
                }
            }
            // A null message hides the error view.
            errorView.setErrorMessage(message);
        }
    }
}
