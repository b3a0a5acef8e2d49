/*
 * Sets up input validation for a field and shows its result. bindPassword builds the rule and an
 * error-kind-to-message table, wraps them in an EditTextValidator tied to the group, and registers
 * that validator as the field's text watcher. The validator then reports each check to a
 * MessageHolder, which marks the field and writes the matching message, or null, into the error
 * view.
 */
package binder;

import android.content.Context;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.auth.model.AuthSessionRef;
import app.input.validation.EditTextValidator;
import app.input.validation.ValidateType;
import app.input.validation.ValidationCallback;
import app.input.validation.ValidationConfig;
import app.input.validation.ValidationError;
import app.input.validation.ValidationGroup;
import indicator.ErrorIndicator;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.view.ValidationErrorView;

/** Joins an input field to a validation group and shows its errors in a ValidationErrorView. */
public final class ValidationBinder {

    private ValidationBinder() {
    }

    /** Shows a validator's result: the field in error and the message registered for the error kind, or none. */
    public static final class MessageHolder implements ValidationCallback {
        /**
         * Error kind paired with its message text; only the first entry whose kind matches is
         * used.
         */
        public final List<AuthSessionRef> messages;
        /**
         * Weak references keep this callback from holding the views alive; either may be gone by
         * the time a result arrives.
         */
        public final WeakReference<EditText> editRef;
        public final WeakReference<ValidationErrorView> errorViewRef;

        public MessageHolder(List<AuthSessionRef> messages, EditText edit, ValidationErrorView errorView) {
            this.messages = messages;
            this.editRef = new WeakReference<>(edit);
            this.errorViewRef = new WeakReference<>(errorView);
        }

        @Override
        public void onValidated(boolean isSuccess, ValidationError error, ValidationConfig rules, String value) {
            ErrorIndicator.updateErrorState(editRef.get(), isSuccess);
            String message = null;
            if (!isSuccess) {
                for (AuthSessionRef entry : messages) {
                    // Matches by identity; an error kind with no entry leaves the message null.
                    if (entry.service == error) {
                        message = entry.token;
                        break;
                    }
                }
            }
            ValidationErrorView errorView = errorViewRef.get();
            if (errorView != null) {
                // Gets null on success or for an unlisted error kind, and the message text
                // otherwise.
                errorView.setErrorMessage(message);
            }
        }
    }

    /** Adds the member's password field (1 to 128 half-width printable characters) to the group. */
    public static void bindPassword(EditText edit, ValidationErrorView errorView, ValidationGroup group) {
        Context context = edit.getContext();
        String name = context.getString(R.string.validation_itemname_userinfo_password);
        ValidationConfig rule = new ValidationConfig();
        rule.setMinLength(1);
        rule.setMaxLength(128);
        rule.setNullable(false);
        rule.setValidateType(ValidateType.RAKUTEN_AUTH);
        List<AuthSessionRef> messages = new ArrayList<>();
        messages.add(new AuthSessionRef(ValidationError.REQUIRED,
                context.getString(R.string.validation_error_common_required_withname, name)));
        messages.add(new AuthSessionRef(ValidationError.LENGTH_UNMATCH,
                context.getString(R.string.validation_error_common_rangelength_unmatch_withname, name, 1, 128)));
        messages.add(new AuthSessionRef(ValidationError.VALIDATE_TYPE_ERROR,
                ValidateType.RAKUTEN_AUTH.getValidateErrorMessage(context)));
        EditTextValidator validator = new EditTextValidator(edit, rule, group, new MessageHolder(messages, edit, errorView));
        group.addValidator(validator, false);
        // Registered after joining the group, so each edit of the field triggers this validator.
        edit.addTextChangedListener(validator);
    }
}
