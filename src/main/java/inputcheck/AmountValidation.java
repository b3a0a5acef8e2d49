package inputcheck;

import app.input.validation.Validatable;

/**
 * A bound placed first and last in an amount spinner's ValidationGroup. It holds no input of its
 * own and always passes; the fragment passes the first or the last of them to
 * ValidationGroup.validate as the element that starts the validation, which decides whether the
 * spinner between them shows its error message (last) or is checked silently (first).
 */
public final class AmountValidation implements Validatable {

    @Override
    public boolean isValid(boolean isNeedErrMsg) {
        return true;
    }
}
