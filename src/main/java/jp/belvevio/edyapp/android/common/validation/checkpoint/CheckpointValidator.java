package jp.belvevio.edyapp.android.common.validation.checkpoint;

import jp.belvevio.edyapp.android.common.validation.Validator;

/**
 * A marker in a {@link jp.belvevio.edyapp.android.common.validation.ValidatorGroup}'s list: a check
 * up to it shows the messages of the inputs before it. It has no input of its own and always passes.
 */
public class CheckpointValidator implements Validator {
    @Override
    public boolean validate(boolean showError) {
        return true;
    }
}
