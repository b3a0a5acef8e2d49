package util;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import dialog.DialogHelper;
import params.ConfirmDialogParams;

/**
 * Loading (progress) dialog calls under the names some screens use; the work is done by
 * dialog.DialogHelper.
 */
public final class LoadingHelper {

    private LoadingHelper() {
    }

    /** Fills in the blocking "connecting" progress settings. */
    public static void prepareLoading(ConfirmDialogParams params, Context context) {
        DialogHelper.setup(params, context);
    }

    /** Same settings for the wait while the member login is checked. */
    public static void prepareLoginLoading(ConfirmDialogParams params, Context context) {
        DialogHelper.setup(params, context);
    }

    /** Shows the blocking progress over the screen. */
    public static void prepareOverlay(FragmentActivity activity) {
        DialogHelper.showDialog(activity);
    }

    public static void hideLoading(FragmentActivity activity) {
        DialogHelper.dismiss(activity);
    }

    public static void dismiss(FragmentActivity activity) {
        DialogHelper.dismiss(activity);
    }
}
