package jp.belvevio.edyapp.android.common.fragment.launcher;

import androidx.fragment.app.FragmentActivity;

import dialog.DialogHelper;
import params.DialogParams;

/**
 * Dialog calls under the names some screens use; the work is done by dialog.DialogHelper
 * (progress params to the progress dialog, others to the standard alert).
 */
public final class DialogLauncher {

    private DialogLauncher() {
    }

    public static void show(FragmentActivity activity, DialogParams params) {
        DialogHelper.show(activity, params);
    }

    /** A popup with its own layout (PopupDialogParams / DialogOptions), shown by PopupDialogFragment. */
    public static void show(FragmentActivity activity, app.popup.DialogOptions params) {
        app.dialog.PopupDialogFragment.show(activity, params);
    }

    public static void showDialog(FragmentActivity activity, DialogParams params) {
        DialogHelper.show(activity, params);
    }

    public static void showAlertDialog(FragmentActivity activity, DialogParams params) {
        DialogHelper.showAlert(activity, params);
    }

    /** An alert with the message and an OK button. */
    public static void showDialog(FragmentActivity activity, String message) {
        DialogHelper.showDialog(activity, message);
    }

    public static void showAlert(FragmentActivity activity, String message) {
        DialogHelper.showDialog(activity, message);
    }
}
