package jp.belvevio.edyapp.android.common.validation;

/** Told the outcome each time a {@link ValidatorGroup} checks its inputs. */
public interface ValidationListener {
    void onValidationSucceeded();

    void onValidationFailed();
}
