/*
 * Attaches a SpinnerSelectionListener, built from the owning screen and three SpinnerValidator
 * instances, as the item-selected listener of one spinner. The class is a Runnable so the caller
 * can post it to the spinner. The listener is created and attached only when run executes, not
 * when the task is constructed.
 */
package jp.belvevio.edyapp.android.view.feedback;

import android.widget.Spinner;

import spinnerinput.SpinnerValidator;

public final class InitSpinnerListenerTask implements Runnable {
    public final UserFeedbackInput owner;
    public final Spinner spinner;
    public final SpinnerValidator firstSpinnerSelection;
    public final SpinnerValidator secondSpinnerSelection;
    public final SpinnerValidator thirdSpinnerSelection;

    public InitSpinnerListenerTask(UserFeedbackInput owner,
            Spinner spinner,
            SpinnerValidator listener1,
            SpinnerValidator listener2,
            SpinnerValidator listener3) {

        this.owner = owner;
        this.spinner = spinner;
        this.firstSpinnerSelection = listener1;
        this.secondSpinnerSelection = listener2;
        this.thirdSpinnerSelection = listener3;
    }

    @Override
    public final void run() {
        UserFeedbackInput.SpinnerSelectionListener listener = new UserFeedbackInput.SpinnerSelectionListener(
                owner, firstSpinnerSelection, secondSpinnerSelection,
                thirdSpinnerSelection);

        spinner.setOnItemSelectedListener(listener);

    }

}
