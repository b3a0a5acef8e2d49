package app.input.validation;

/**
 * Where a validator shows its error message: validators take any number of these and use the
 * first (form.validation.ErrorViewBinding holds the error view, its text view and the messages
 * by error kind).
 */
public interface ErrorBinding {
}
