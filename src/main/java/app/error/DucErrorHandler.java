/*
 * Turns an API response into one outcome chosen by ErrorHandler.resolveErrorAction: an alert
 * dialog, the common error screen or a maintenance screen. Any other action shows nothing and is
 * only recorded as an UnexpectedCaseException.
 */
package app.error;

import params.DialogParams;
import app.charge.ErrorHandler;
import app.crash.ErrorReporter;
import app.dialog.StandardAlertDialogFragment;
import app.dialog2.SerializableDialogDismissListener;

import androidx.fragment.app.FragmentActivity;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;

public final class DucErrorHandler {
    public static void handle(FragmentActivity activity, ApiResponse result, SerializableDialogDismissListener listener) {
        ErrorHandler.ErrorAction action = ErrorHandler.resolveErrorAction(result);
        DialogParams params;
        // A null action would make this switch throw NullPointerException rather than reach
        // default.
        switch (action) {
            case ERROR_DIALOG:
                params = new DialogParams();
                // With a null listener, the dialog keeps whatever dismiss listener a new
                // DialogParams starts with.
                if (listener != null) {
                    params.dismissListener = listener;
                }
                // The application context fills in the dialog text, while the dialog itself is
                // shown on the activity.
                ErrorHandler.setErrorDialog(params, result, activity.getApplicationContext());
                StandardAlertDialogFragment.showDialog(activity, params);
                return;
            case MOVE_TO_COMMON_ERROR_SCREEN:
                ErrorHandler.moveToCommonErrorScreen(activity, result);
                return;
            case MOVE_TO_MAINTENANCE_SCREEN:
            case MOVE_TO_MAINTENANCE_SCREEN_FOREIGN_IP:
                // Both maintenance actions share this call, and the action is passed on so the
                // callee can tell them apart.
                ErrorHandler.moveToMaintenanceScreen(activity, action);
                return;
            default:
                ErrorReporter.getInstance().record(new UnexpectedCaseException());
                return;
        }
    }

    /** Name the charge screens use for {@link #handle}. */
    public static void handleError(FragmentActivity activity, ApiResponse result, SerializableDialogDismissListener listener) {
        handle(activity, result, listener);
    }
}
