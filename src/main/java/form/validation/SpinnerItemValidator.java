/*
 * Validates a spinner whose selection must be a number string, and re-validates whenever the
 * selection changes. isValid treats any non-integer item as REQUIRED; with showResult it notifies
 * its own SpinnerErrorView and then the group handler, which re-checks the sibling spinners.
 * onItemSelected hands this validator to the ValidationGroup.
 */
package form.validation;

import app.input.validation.ValidationError;
import app.input.validation.ValidationGroup;
import app.input.validation.Validatable;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

public final class SpinnerItemValidator implements Validatable, AdapterView.OnItemSelectedListener {
    public final ValidationGroup form;
    public final Spinner spinner;
    public final SpinnerErrorView errorDisplay;
    public final SpinnerGroupErrorHandler listeners;

    public SpinnerItemValidator(Spinner spinner, ValidationGroup form, SpinnerErrorView errorDisplay, SpinnerGroupErrorHandler listeners) {
        this.spinner = spinner;
        this.form = form;
        this.errorDisplay = errorDisplay;
        this.listeners = listeners;
    }

    @Override
    public boolean isValid(boolean showResult) {
        boolean valid = true;
        ValidationError error = ValidationError.NO_ERROR;
        String selected = (String) spinner.getSelectedItem();
        try {
            // A null selection also fails here, because parseInt(null) throws
            // NumberFormatException.
            Integer.parseInt(selected);
        } catch (NumberFormatException e) {
            valid = false;
            error = ValidationError.REQUIRED;
        }

        if (errorDisplay != null && showResult) {
            errorDisplay.onResult(valid, error);
        }
        // The group handler runs after the spinner's own display, so any sibling that now passes
        // has its background cleared too.
        if (listeners != null && showResult) {
            listeners.onResult(valid, error);
        }
        return valid;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        form.validate(this);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //何もしない
    }
}
