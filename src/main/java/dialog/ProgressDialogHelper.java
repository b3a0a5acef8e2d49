package dialog;

import androidx.fragment.app.FragmentActivity;

import params.DialogParams;

/**
 * Progress dialog calls under the names some screens use; the work is done by DialogHelper.
 */
public final class ProgressDialogHelper {

    private ProgressDialogHelper() {
    }

    public static void show(FragmentActivity activity, DialogParams params) {
        DialogHelper.show(activity, params);
    }

    public static void dismiss(FragmentActivity activity) {
        DialogHelper.dismiss(activity);
    }

    public static void hide(FragmentActivity activity) {
        DialogHelper.dismiss(activity);
    }

    /** Closes the progress and shows the error text of messageId. */
    public static void dismissWithError(boolean finishOnClose, FragmentActivity activity, int messageId) {
        DialogHelper.showError(finishOnClose, activity, messageId);
    }
}
