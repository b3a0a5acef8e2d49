/*
 * Checks that a confirmation field matches a password field and re-runs that check on every edit.
 * As a TextWatcher it hands itself to a ValidationGroup after each change, and as a Validatable it
 * reports its result through isValid, optionally passing it to one ResultListener with a
 * ValidationError code.
 */
package app.form.validation;

import app.charge.AppUtils;

import app.input.validation.ValidationError;
import app.input.validation.ValidationGroup;
import app.input.validation.ResultListener;
import app.input.validation.Validatable;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class PasswordConfirmWatcher implements Validatable, TextWatcher {

    public final EditText passwordEdit;
    public final EditText confirmEdit;
    public final ValidationGroup validationHost;
    public final ResultListener errorListener;

    /**
     * Only the first listener given is kept; any more are ignored, and with none errorListener is
     * null, so no result is ever reported.
     */
    public PasswordConfirmWatcher(EditText passwordEdit,
                                   EditText confirmEdit,
                                   ValidationGroup groupWrapper,
                                   ResultListener... errorListeners) {
        this.passwordEdit = passwordEdit;
        this.confirmEdit = confirmEdit;
        this.validationHost = groupWrapper;
        if (errorListeners.length > 0) {
            errorListener = errorListeners[0];
        } else {
            errorListener = null;
        }
    }

    @Override
    public boolean isValid(boolean showError) {
        boolean isValid = true;
        // NO_ERROR stays the reported code unless the mismatch branch below changes it.
        ValidationError errorStatus = ValidationError.NO_ERROR;
        String password = passwordEdit.getText().toString();
        String pwdConfirm = confirmEdit.getText().toString();
        // confirmation not entered yet: invalid, without reporting an error
        if (!AppUtils.isEmpty(password) && AppUtils.isEmpty(pwdConfirm)) {
            return false;
        }
        // Reached unless a password is set with an empty confirmation; e.g. "abc" against "abd"
        // fails with DIFFERENCE_STR, while two empty fields pass.
        if (!password.equals(pwdConfirm)
                && (!AppUtils.isEmpty(password) || !AppUtils.isEmpty(pwdConfirm))) {
            isValid = false;
            errorStatus = ValidationError.DIFFERENCE_STR;
        }
        // The listener hears both outcomes, with NO_ERROR on success, but only when showError is
        // true; the early return above skips it.
        if (errorListener != null && showError) {
            errorListener.onResult(isValid, errorStatus);
        }
        return isValid;
    }

    //region [TextWatcher]
    @Override
    public void afterTextChanged(Editable changed) {
        // Each applied edit hands this watcher to validationHost for checking.
        validationHost.validate(this);
    }

    /**
     * Left empty: checking waits until afterTextChanged, when the field holds the new text.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
