package helper;

import androidx.fragment.app.FragmentActivity;

import app.dialog.ProgressDialogFragment;
import params.ConfirmDialogParams;
import util.ProgressDialogs;

/**
 * Steps a screen takes before it sends a request the user waits for.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    /**
     * Shows the blocking "connecting" progress over the screen; it stays until the request's
     * callback dismisses it (the back key does not close it).
     */
    public static void prepare(FragmentActivity activity) {
        ConfirmDialogParams params = new ConfirmDialogParams();
        ProgressDialogs.prepare(params, activity);
        params.cancelable = false;
        ProgressDialogFragment.show(activity, params);
    }

    /** Shows the progress the screen prepared (its texts already set) over the screen. */
    public static void startDialog(FragmentActivity activity, ConfirmDialogParams params) {
        ProgressDialogFragment.show(activity, params);
    }

    /** Ends the waiting state after a request: the progress is closed. */
    public static void resetState(FragmentActivity activity) {
        ProgressDialogFragment.dismissIfShowing(activity);
    }
}
