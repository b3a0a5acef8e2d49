package jp.belvevio.edyapp.android.common.fragment.dialog;

import androidx.fragment.app.FragmentActivity;

import app.dialog.ProgressDialogFragment;
import app.felica.ErrorDialogHelper;
import dialog.DialogHelper;
import jp.belvevio.edyapp.android.common.params.ArgsMapper;
import params.ConfirmDialogParams;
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

    /** A progress dialog with the params' texts (plain DialogParams are taken over into progress params). */
    public static void showProgressDialog(FragmentActivity activity, DialogParams params) {
        ProgressDialogFragment.show(activity, progress(params));
    }

    /** Puts this progress dialog in place of the one showing. */
    public static void replaceProgressDialog(FragmentActivity activity, DialogParams params) {
        ProgressDialogFragment.showReplacing(activity, progress(params));
    }

    /** Closes the progress and shows the error of the chip/system status code (its text names the code). */
    public static void showErrorDialog(FragmentActivity activity, int systemStatus, Object[] args) {
        DialogHelper.dismiss(activity);
        ErrorDialogHelper.showErrorDialog(systemStatus, activity, null);
    }

    private static ConfirmDialogParams progress(DialogParams params) {
        if (params instanceof ConfirmDialogParams) {
            return (ConfirmDialogParams) params;
        }
        ConfirmDialogParams progress = new ConfirmDialogParams();
        ArgsMapper.copy(params, progress);
        return progress;
    }

    public static void dismiss(FragmentActivity activity) {
        DialogHelper.dismiss(activity);
    }

    public static void dismissProgressDialog(FragmentActivity activity) {
        DialogHelper.dismiss(activity);
    }
}
