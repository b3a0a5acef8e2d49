/*
 * Progress hooks for an error step: notice, caution and info post progress 10, 30 and 80 with no
 * message. showError builds retry-configured params with one fixed message string.
 */
package app.dialog3;

import androidx.fragment.app.FragmentActivity;

import app.charge.ErrorHandler;
import params.ConfirmDialogParams;
import app.dialog.ProgressDialogFragment;

public final class ErrorStep implements DialogStep {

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

        final String message = activity.getString(2131755699);
        params.message = message;

        // Goes through show, not showReplacing as NoticeStep does, and sets neither updater field.
        ProgressDialogFragment.show(activity, params);
    }

    @Override
    public final void showInfo(final FragmentActivity activity) {
        ProgressDialogFragment.postProgress(false, activity, 80);
    }
}
