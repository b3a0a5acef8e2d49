/*
 * Re-attaches the second SpinnerValidator held by a SpinnerSelectionListener to a spinner;
 * SpinnerSelectionListener posts this task after refilling the third spinner.
 */
package jp.belvevio.edyapp.android.view.feedback;

import android.widget.Spinner;

public final class SecondSpinnerListenerTask implements Runnable {
    public final UserFeedbackInput.SpinnerSelectionListener owner;
    public final Spinner spinner;

    public SecondSpinnerListenerTask(
            UserFeedbackInput.SpinnerSelectionListener owner, Spinner spinner) {
        this.owner = owner;
        this.spinner = spinner;
    }

    @Override
    public final void run() {
        spinner.setOnItemSelectedListener(owner.secondSpinnerSelection);
    }
}
