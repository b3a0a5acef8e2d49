package jp.belvevio.edyapp.android.common.fragment.dialog;

import androidx.fragment.app.FragmentActivity;

import dialog.DialogHelper;
import params.DialogParams;

/**
 * Dialog calls under the names some screens use; the work is done by dialog.DialogHelper.
 * dismiss closes the progress dialog.
 */
public final class FragmentDialogLauncher {

    private FragmentDialogLauncher() {
    }

    public static void show(FragmentActivity activity, DialogParams params) {
        DialogHelper.show(activity, params);
    }

    public static void showProgressDialog(FragmentActivity activity, DialogParams params) {
        DialogHelper.show(activity, params);
    }

    public static void dismiss(FragmentActivity activity) {
        DialogHelper.dismiss(activity);
    }

    public static void dismissProgressDialog(FragmentActivity activity) {
        DialogHelper.dismiss(activity);
    }
}
