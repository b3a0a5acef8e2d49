/*
 * Installs a SpinnerItemValidator as a spinner's item-selected listener when run, so a caller can
 * post the attachment to the spinner's queue instead of doing it at once.
 */
package jp.belvevio.edyapp.android.view.servreg;

import android.widget.Spinner;

import form.validation.SpinnerItemValidator;

public final class SpinnerListenerSetter implements Runnable {

    public final Spinner spinner;
    public final SpinnerItemValidator validator;

    public SpinnerListenerSetter(Spinner spinner, SpinnerItemValidator validator) {

        this.spinner = spinner;
        this.validator = validator;
    }

    @Override
    public final void run() {
        spinner.setOnItemSelectedListener(validator);
    }
}
