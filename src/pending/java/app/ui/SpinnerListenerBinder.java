package app.ui;

import android.widget.Spinner;

import selection.SpinnerSelectionListener;

/**
 * Attaches the listener only when run, so selections made before then reach no listener.
 */
public final class SpinnerListenerBinder implements Runnable {

    public final Spinner spinner;

    public final SpinnerSelectionListener listener;

    public SpinnerListenerBinder(Spinner spinner, SpinnerSelectionListener listener) {
        this.spinner = spinner;
        this.listener = listener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.spinner.setOnItemSelectedListener(this.listener);
    }
}
