/*
 * Re-attaches the third SpinnerValidator held by a SpinnerSelectionListener to a spinner;
 * SpinnerSelectionListener posts this task together with the one for the second spinner.
 */
package jp.belvevio.edyapp.android.view.feedback;

import android.widget.Spinner;

public final class ThirdSpinnerListenerTask implements Runnable {
    public final UserFeedbackInput.SpinnerSelectionListener owner;
    public final Spinner spinner;

    public ThirdSpinnerListenerTask(
            UserFeedbackInput.SpinnerSelectionListener owner, Spinner spinner) {
        this.owner = owner;
        this.spinner = spinner;
    }

    @Override
    public final void run() {
        spinner.setOnItemSelectedListener(owner.thirdSpinnerSelection);
    }
}
