/*
 * Drives a progress dialog for one CbtNavigation.Step. The notice, caution and info hooks post
 * fixed values of 20, 30 and 80 with no message. The error hook builds a ConfirmDialogParams with
 * retry settings, two updaters and a message chosen by the held step, then passes it to
 * ProgressDialogFragment.showReplacing. dismiss closes the same dialog.
 */
package app.dialog3;

import androidx.fragment.app.FragmentActivity;

import app.charge.ErrorHandler;
import params.ConfirmDialogParams;
import app.dialog.ProgressDialogFragment;
import app.steps.ProgressMessageUpdater;
import app.steps.ProgressStepUpdater;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtNavigation;

public final class CbtStepDialog implements DialogStep {

    public CbtStepDialog(final CbtNavigation.Step step) {
        this.navigation = step;
    }

    /**
     * Set once by the constructor; showError switches on it to pick the message argument.
     */
    public final CbtNavigation.Step navigation;

    @Override
    public final void showNotice(final FragmentActivity activity) {
        ProgressDialogFragment.postProgress(false, activity, 20);
    }

    @Override
    public final void showCaution(final FragmentActivity activity) {
        final int progressValue = 30;
        ProgressDialogFragment.postProgress(false, activity, progressValue);
    }

    @Override
    public final void showError(final FragmentActivity activity) {

        final ConfirmDialogParams params = new ConfirmDialogParams();
        // Runs before the fields below are set, so any updater or progress it assigns is
        // overwritten where those fields are set afterward.
        ErrorHandler.setRetryProgress(params, activity);

        params.updater = new ProgressStepUpdater();
        params.fallbackUpdater = new ProgressMessageUpdater();

        // Both branches format string 2131755379 with one argument. STEP3 passes string 2131755371
        // and leaves progress as set above; every other step passes 2131755410 and also sets
        // progress to 30.
        switch (navigation) {
            case STEP3:
                final String stepName = activity.getString(2131755371);
                final Object[] args = { stepName };
                params.message = activity.getString(2131755379, args);
                break;

            default:
                final String defaultStepName = activity.getString(2131755410);
                final Object[] defaultArgs = { defaultStepName };
                params.message = activity.getString(2131755379, defaultArgs);

                int progressValue = 30;
                params.progress = progressValue;
                break;
        }

        ProgressDialogFragment.showReplacing(activity, params);
    }

    @Override
    public final void showInfo(final FragmentActivity activity) {
        ProgressDialogFragment.postProgress(false, activity, 80);
    }

    /** Closes the step's progress dialog (the chip session was cancelled). */
    public final void dismiss(final FragmentActivity activity) {
        ProgressDialogFragment.dismissIfShowing(activity);
    }
}
