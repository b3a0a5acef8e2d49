package dialog;

import app.charge.ErrorHandler;
import params.ConfirmDialogParams;
import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import app.dialog2.SerializableDialogButtonClickListener;
import params.DialogParams;
import jp.belvevio.edyapp.R;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

public final class DialogHelper {
    public static void showDialog(FragmentActivity activity) {
        ConfirmDialogParams params = new ConfirmDialogParams();
        ErrorHandler.setBlockingProgress(params, activity);
        // Set after setBlockingProgress so the dialog always ends up non-cancelable, whatever that
        // call set.
        params.cancelable = false;
        ProgressDialogFragment.show(activity, params);
    }
    // Bridges under the names other callers use. Progress params (ConfirmDialogParams) go to the
    // progress dialog, any other params to the standard alert.
    public static void show(FragmentActivity activity, DialogParams params) {
        if (params instanceof ConfirmDialogParams) {
            ProgressDialogFragment.show(activity, (ConfirmDialogParams) params);
        } else {
            StandardAlertDialogFragment.showDialog(activity, params);
        }
    }

    public static void showDialog(FragmentActivity activity, DialogParams params) {
        show(activity, params);
    }

    public static void showAlert(FragmentActivity activity, DialogParams params) {
        StandardAlertDialogFragment.showDialog(activity, params);
    }

    public static void showErrorDialog(FragmentActivity activity, DialogParams params) {
        StandardAlertDialogFragment.showDialog(activity, params);
    }

    public static void showAllowingStateLoss(FragmentActivity activity, DialogParams params) {
        StandardAlertDialogFragment.showDialog(activity, params);
    }

    /** An alert with just the message and an OK button. */
    public static void showDialog(FragmentActivity activity, String message) {
        DialogParams params = new DialogParams();
        params.message = message;
        params.positiveLabel = activity.getString(R.string.error_dialog_button_ok);
        StandardAlertDialogFragment.showDialog(activity, params);
    }

    public static void showProgress(FragmentActivity activity) {
        showDialog(activity);
    }

    /** Closes the progress dialog if one is showing. */
    public static void dismiss(FragmentActivity activity) {
        ProgressDialogFragment.dismissIfShowing(activity);
    }

    public static void dismissProgress(FragmentActivity activity) {
        dismiss(activity);
    }

    /** The blocking "connecting" progress settings, cancelable as the caller then sets. */
    public static void setup(ConfirmDialogParams params, Context context) {
        ErrorHandler.setBlockingProgress(params, context);
    }

    /**
     * Closes the progress and shows the error text of messageId with an OK button; with
     * finishOnClose the OK button also closes the screen.
     */
    public static void showError(boolean finishOnClose, FragmentActivity activity, int messageId) {
        ProgressDialogFragment.dismissIfShowing(activity);
        DialogParams params = new DialogParams();
        params.message = activity.getString(messageId);
        params.positiveLabel = activity.getString(R.string.error_dialog_button_ok);
        if (finishOnClose) {
            params.cancelable = false;
            params.positiveListener = new FinishOnClick();
        }
        StandardAlertDialogFragment.showDialog(activity, params);
    }

    public static final class FinishOnClick implements SerializableDialogButtonClickListener {
        @Override
        public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
