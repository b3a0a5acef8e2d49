package jp.belvevio.edyapp.android.common.validation;

/** One input of a form (a text field, a whole sub-form) that can check what was entered. */
public interface Validator {
    /**
     * @param showError whether a failed check shows its message next to the input
     * @return whether the input is valid
     */
    boolean validate(boolean showError);
}
