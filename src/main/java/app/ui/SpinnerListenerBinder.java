/*
 * Runnable that, when run, installs the given SpinnerValidator as the spinner's item-selected
 * listener, deferring that attachment to whoever runs it.
 */
package app.ui;

import android.widget.Spinner;

import spinnerinput.SpinnerValidator;

public final class SpinnerListenerBinder implements Runnable {

    public final Spinner spinner;

    public final SpinnerValidator listener;

    public SpinnerListenerBinder(Spinner spinner, SpinnerValidator listener) {
        this.spinner = spinner;
        this.listener = listener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.spinner.setOnItemSelectedListener(this.listener);
    }
}
