package binder;

import app.input.validation.Validatable;

/**
 * A point in a validation group from which the group is run again (ValidationGroup.validate): it has
 * nothing to check itself, so the group's other validators decide.
 */
public final class InputValidationState implements Validatable {

    @Override
    public boolean isValid(boolean isNeedErrMsg) {
        return true;
    }
}
