package app.ui;

import android.widget.Spinner;

import selection.SpinnerSelectionListener;

/**
 * Same effect as SpinnerListenerBinder: the listener is bound only once run executes.
 */
public final class SpinnerSelectionBinder implements Runnable {

    public final Spinner spinner;

    public final SpinnerSelectionListener listener;

    public SpinnerSelectionBinder(Spinner spinner, SpinnerSelectionListener listener) {
        this.spinner = spinner;
        this.listener = listener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.spinner.setOnItemSelectedListener(this.listener);
    }
}
