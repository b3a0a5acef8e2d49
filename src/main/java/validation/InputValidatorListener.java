package validation;

/** A check beside the input rules that decides whether a screen's button may be used. */
public interface InputValidatorListener {

    /** @return whether the check passes (showError: whether to tell the member why not) */
    boolean check(boolean showError);
}
