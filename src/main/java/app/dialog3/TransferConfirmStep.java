/*
 * Progress hooks for a transfer-confirm step. Notice and info post 30 and 80. Caution posts 40
 * along with a message built from string 2131755528. showError formats the same name into a
 * different string and shows a dialog with retry settings and two updaters.
 */
package app.dialog3;

import androidx.fragment.app.FragmentActivity;

import app.charge.ErrorHandler;
import params.ConfirmDialogParams;
import app.dialog.ProgressDialogFragment;
import app.steps.ProgressMessageUpdater;
import app.steps.ProgressValueUpdater;

public final class TransferConfirmStep implements DialogStep {

    @Override
    public final void showNotice(final FragmentActivity activity) {
        final int progressValue = 30;
        ProgressDialogFragment.postProgress(false, activity, progressValue);
    }

    @Override
    public final void showCaution(final FragmentActivity activity) {
        // The same name string fills both the caution message and, in showError, string
        // 2131756244, so the two texts name the same item.
        final String name = activity.getString(2131755528);
        final Object[] args = {name};
        final String message = activity.getString(2131756243, args);
        ProgressDialogFragment.postProgress(false, activity, 40, message);
    }

    @Override
    public final void showError(final FragmentActivity activity) {

        final ConfirmDialogParams params = new ConfirmDialogParams();

        ErrorHandler.setRetryProgress(params, activity);

        // Uses ProgressValueUpdater where CbtStepDialog uses ProgressStepUpdater, with
        // ProgressMessageUpdater as the fallback in both.
        params.updater = new ProgressValueUpdater();

        params.fallbackUpdater = new ProgressMessageUpdater();

        final String name = activity.getString(2131755528);

        final Object[] args = {name};

        params.message = activity.getString(2131756244, args);

        ProgressDialogFragment.show(activity, params);
    }

    @Override
    public final void showInfo(final FragmentActivity activity) {
        ProgressDialogFragment.postProgress(false, activity, 80);
    }
}
