package dialog;

import app.charge.ErrorHandler;
import params.ConfirmDialogParams;
import app.dialog.ProgressDialogFragment;

import androidx.fragment.app.FragmentActivity;

public final class DialogHelper {
    public static void showDialog(FragmentActivity activity) {
        ConfirmDialogParams params = new ConfirmDialogParams();
        ErrorHandler.setBlockingProgress(params, activity);
        // Set after setBlockingProgress so the dialog always ends up non-cancelable, whatever that
        // call set.
        params.cancelable = false;
        ProgressDialogFragment.show(activity, params);
    }
}
