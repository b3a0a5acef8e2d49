package dialog;

import androidx.fragment.app.FragmentActivity;

import params.DialogParams;

/**
 * Alert calls under the name some screens use; the work is done by DialogHelper.
 */
public final class AlertDialogHelper {

    private AlertDialogHelper() {
    }

    public static void show(FragmentActivity activity, DialogParams params) {
        DialogHelper.show(activity, params);
    }
}
