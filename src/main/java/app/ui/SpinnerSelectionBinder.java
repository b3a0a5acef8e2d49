/*
 * Deferred action: construction only stores both objects, and running it sets the SpinnerValidator
 * as the spinner's item-selected listener.
 */
package app.ui;

import android.widget.Spinner;

import spinnerinput.SpinnerValidator;

public final class SpinnerSelectionBinder implements Runnable {

    public final Spinner spinner;

    public final SpinnerValidator listener;

    public SpinnerSelectionBinder(Spinner spinner, SpinnerValidator listener) {
        this.spinner = spinner;
        this.listener = listener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.spinner.setOnItemSelectedListener(this.listener);
    }
}
