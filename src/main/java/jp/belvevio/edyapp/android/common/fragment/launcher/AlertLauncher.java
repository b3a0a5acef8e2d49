package jp.belvevio.edyapp.android.common.fragment.launcher;

import androidx.fragment.app.FragmentActivity;

import dialog.DialogHelper;
import params.DialogParams;

/**
 * Alert calls under the name some screens use; the work is done by dialog.DialogHelper.
 */
public final class AlertLauncher {

    private AlertLauncher() {
    }

    public static void show(FragmentActivity activity, DialogParams params) {
        DialogHelper.show(activity, params);
    }
}
