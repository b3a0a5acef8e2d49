package util;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import dialog.DialogHelper;
import params.ConfirmDialogParams;
import params.DialogParams;

/**
 * Progress dialog calls under the names some screens use; the work is done by
 * dialog.DialogHelper.
 */
public final class ProgressDialogs {

    private ProgressDialogs() {
    }

    /** Fills in the blocking "connecting" progress settings. */
    public static void prepare(ConfirmDialogParams params, Context context) {
        DialogHelper.setup(params, context);
    }

    public static void show(FragmentActivity activity, DialogParams params) {
        DialogHelper.show(activity, params);
    }

    public static void hide(FragmentActivity activity) {
        DialogHelper.dismiss(activity);
    }

    public static void dismiss(FragmentActivity activity) {
        DialogHelper.dismiss(activity);
    }
}
