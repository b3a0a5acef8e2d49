/*
 * Pairs a weakly held spinner with its SpinnerItemValidator, so SpinnerGroupErrorHandler can
 * re-run each check without keeping the spinner alive.
 */
package form.validation;

import app.input.validation.Validatable;

import android.widget.Spinner;

import java.lang.ref.WeakReference;

public final class SpinnerBinding {
    public final WeakReference<Spinner> spinnerRef ;
    public final Validatable validator;

    public SpinnerBinding(Spinner spinner, SpinnerItemValidator validator) {
        super();
        this.spinnerRef = new WeakReference<Spinner>(spinner);
        this.validator = validator;
    }
}
