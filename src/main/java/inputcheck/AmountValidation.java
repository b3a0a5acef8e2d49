package inputcheck;

import app.input.validation.Validatable;

/**
 * A boundary element of an amount input's ValidationGroup. The group is handed one of these as
 * the event element: the validators standing before it in the group validate with their error
 * shown, those after it silently. The element itself holds no input and never fails, so it does
 * not change the group's result.
 */
public final class AmountValidation implements Validatable {

    @Override
    public boolean isValid(boolean notifyError) {
        return true;
    }
}
