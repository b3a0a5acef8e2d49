package ra;

import androidx.fragment.app.FragmentActivity;

import dialog.DialogHelper;
import params.DialogParams;

/**
 * Dialog calls under the names some screens use; the work is done by dialog.DialogHelper.
 */
public final class DialogShower {

    private DialogShower() {
    }

    public static void show(FragmentActivity activity, DialogParams params) {
        DialogHelper.show(activity, params);
    }

    public static void dismiss(FragmentActivity activity) {
        DialogHelper.dismiss(activity);
    }
}
