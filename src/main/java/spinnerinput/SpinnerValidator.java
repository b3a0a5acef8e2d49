package spinnerinput;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.input.validation.Validatable;
import app.input.validation.ValidationCallback;
import app.input.validation.ValidationConfig;
import app.input.validation.ValidationError;
import app.input.validation.ValidationGroup;

/**
 * Validates a spinner whose first item is a "please select" prompt: the selection is REQUIRED while the
 * prompt text (or, unless the rules allow null, nothing) is selected. Each new selection revalidates the
 * whole group, with this spinner first, as EditTextValidator does for a text change.
 */
public final class SpinnerValidator implements Validatable, AdapterView.OnItemSelectedListener {
    public final Spinner spinner;
    public final ValidationConfig config;
    public final ValidationGroup validationGroup;
    /** The prompt item's text: selecting it counts as no choice. */
    public final String promptText;
    /** Only the first callback is told, as with EditTextValidator. */
    public final ValidationCallback errorCallback;

    public SpinnerValidator(Spinner spinner, ValidationConfig config, ValidationGroup group,
            String promptText, ValidationCallback... callbacks) {
        this.spinner = spinner;
        this.config = config;
        this.validationGroup = group;
        this.promptText = promptText;
        this.errorCallback = callbacks.length > 0 ? callbacks[0] : null;
    }

    @Override
    public boolean isValid(boolean isNeedErrMsg) {
        Object selected = spinner.getSelectedItem();
        String text = selected == null ? null : selected.toString();
        ValidationError result;
        if (text == null) {
            result = config.isNullable() ? ValidationError.NO_ERROR : ValidationError.REQUIRED;
        } else if (text.equals(promptText)) {
            result = ValidationError.REQUIRED;
        } else {
            result = ValidationError.NO_ERROR;
        }
        boolean valid = result == ValidationError.NO_ERROR;
        if (isNeedErrMsg && errorCallback != null) {
            errorCallback.onValidated(valid, result, config, text);
        }
        return valid;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        validationGroup.validate(this);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        validationGroup.validate(this);
    }
}
