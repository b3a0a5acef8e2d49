/*
 * Re-checks every spinner in a group after one of them reports, and clears the error background on
 * each that now passes.
 */
package form.validation;

import indicator.ErrorIndicator;
import app.input.validation.ResultListener;
import app.input.validation.ValidationError;

import android.widget.Spinner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class SpinnerGroupErrorHandler implements ResultListener {
    public final ArrayList<SpinnerBinding> spinnerBindings;

    public SpinnerGroupErrorHandler(ArrayList<SpinnerBinding> spinnerBindings) {
        this.spinnerBindings = spinnerBindings;
    }

    @Override
    public void onResult(boolean valid, ValidationError error) {
        for (SpinnerBinding binding : this.spinnerBindings) {
            WeakReference<Spinner> ref = binding.spinnerRef;
            Spinner spinner = ref.get();
            if (spinner == null) {
                // A collected spinner ends the whole loop, so later bindings are skipped.
                return;
            }
            // isValid(false) keeps the nested check from notifying listeners again. Spinners that
            // still fail keep their current background.
            valid = binding.validator.isValid(false);
            if (valid) {
                ErrorIndicator.setErrorBackground(valid, spinner);
            }
        }
    }
}
