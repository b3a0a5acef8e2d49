package app.auth.model;

/**
 * The constraint every input field carries whatever its kind: whether it may be left empty.
 * ValidationConfig adds the text rules; RadioGroupValidator reads only this part.
 */
public class FieldConstraints {

    /** Empty input is an error (REQUIRED) unless a field is set nullable. */
    private boolean nullable = false;

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }
}
