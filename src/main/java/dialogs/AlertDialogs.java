package dialogs;

import androidx.fragment.app.FragmentActivity;

import dialog.DialogHelper;
import params.DialogParams;

/**
 * Alert calls under the names some screens use; the work is done by dialog.DialogHelper.
 */
public final class AlertDialogs {

    private AlertDialogs() {
    }

    public static void show(FragmentActivity activity, DialogParams params) {
        DialogHelper.show(activity, params);
    }

    public static void showAlert(FragmentActivity activity, DialogParams params) {
        DialogHelper.showAlert(activity, params);
    }

    public static void showConfirm(FragmentActivity activity, DialogParams params) {
        DialogHelper.showAlert(activity, params);
    }
}
