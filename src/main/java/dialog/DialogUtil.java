package dialog;

import androidx.fragment.app.FragmentActivity;

import params.DialogParams;

/**
 * Dialog calls under the names some screens use; the work is done by DialogHelper (progress params
 * to the progress dialog, others to the standard alert).
 */
public final class DialogUtil {

    private DialogUtil() {
    }

    public static void show(FragmentActivity activity, DialogParams params) {
        DialogHelper.show(activity, params);
    }

    public static void showDialog(FragmentActivity activity, DialogParams params) {
        DialogHelper.show(activity, params);
    }
}
