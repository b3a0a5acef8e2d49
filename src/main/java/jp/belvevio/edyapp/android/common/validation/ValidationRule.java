package jp.belvevio.edyapp.android.common.validation;

import app.input.validation.ValidationConfig;

/** The limits of one text input: length range, whether it may stay empty, and the kind of text (setValidateType). */
public class ValidationRule extends ValidationConfig {
    public ValidationRule(int maxLength, int minLength, boolean nullable) {
        setMaxLength(maxLength);
        setMinLength(minLength);
        setNullable(nullable);
    }
}
