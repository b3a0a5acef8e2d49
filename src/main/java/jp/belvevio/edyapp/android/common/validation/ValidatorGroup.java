package jp.belvevio.edyapp.android.common.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * The inputs of one form, checked together. The list holds the inputs and checkpoints in screen
 * order; every input is checked each time, and those before the checkpoint named show their messages
 * (a checkpoint first in the list: a silent check while typing; last: all messages, before going on).
 */
public class ValidatorGroup {
    public final List<Validator> validators = new ArrayList<>();
    private ValidationListener listener;

    public void setValidationListener(ValidationListener listener) {
        this.listener = listener;
    }

    /** Checks every input, showing the messages of those before the checkpoint, and tells the listener. */
    public boolean validate(Validator checkpoint) {
        boolean showError = validators.indexOf(checkpoint) > 0;
        boolean valid = true;
        for (Validator validator : validators) {
            if (validator == checkpoint) {
                showError = false;
            }
            valid &= validator.validate(showError);
        }
        if (listener != null) {
            if (valid) {
                listener.onValidationSucceeded();
            } else {
                listener.onValidationFailed();
            }
        }
        return valid;
    }
}
