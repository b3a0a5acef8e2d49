/*
 * Runnable that populateAmountSpinner posts to attach the fragment's spinnerListener to the
 * spinner. The listener is read from the fragment when run() executes, not when the runnable is
 * posted.
 */
package jp.belvevio.edyapp.android.view.autocharge.fragment;

import android.widget.Spinner;

public final class SpinnerListenerSetter implements Runnable {
    public final AutoChargeAmountInputFragment fragment;

    public final Spinner spinner;

    public SpinnerListenerSetter(AutoChargeAmountInputFragment fragment, Spinner spinner) {
        this.fragment = fragment;
        this.spinner = spinner;
    }

    @Override
    public final void run() {
        spinner.setOnItemSelectedListener(fragment.spinnerListener);
    }
}
