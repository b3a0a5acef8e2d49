/*
 * Progress hooks for a notice step. Notice, caution and info post progress 10, 30 and 80.
 * showError fills retry params with string 2131756239 and passes them to showReplacing.
 */
package app.dialog3;

import androidx.fragment.app.FragmentActivity;

import app.charge.ErrorHandler;
import params.ConfirmDialogParams;
import app.dialog.ProgressDialogFragment;

public final class NoticeStep implements DialogStep {

    @Override
    public final void showNotice(final FragmentActivity activity) {
        ProgressDialogFragment.postProgress(false, activity, 10);
    }

    @Override
    public final void showCaution(final FragmentActivity activity) {
        ProgressDialogFragment.postProgress(false, activity, 30);
    }

    @Override
    public final void showError(final FragmentActivity activity) {

        final ConfirmDialogParams params = new ConfirmDialogParams();
        ErrorHandler.setRetryProgress(params, activity);

        final String message = activity.getString(2131756239);
        params.message = message;
        // Only the message is set after setRetryProgress, so any other fields keep whatever that
        // call gave them.
        ProgressDialogFragment.showReplacing(activity, params);
    }

    @Override
    public final void showInfo(final FragmentActivity activity) {
        ProgressDialogFragment.postProgress(false, activity, 80);
    }
}
