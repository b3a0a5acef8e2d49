package validator;

import app.input.validation.Validatable;

/**
 * A place in a ValidationGroup that checks nothing itself: validating the group from it
 * (ValidationGroup.validate(target)) checks every validator with its message shown up to the
 * target and silently after it.
 */
public final class ValidatorTarget implements Validatable {

    @Override
    public boolean isValid(boolean isNeedErrMsg) {
        return true;
    }
}
