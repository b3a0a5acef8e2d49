/*
 * Builds and shows one general-error alert dialog whose message is chosen from the HTTP response
 * code first and otherwise from the error code.
 */
package app.charge;

import base.BaseActivity;
import app.dialog.StandardAlertDialogFragment;
import jp.belvevio.edyapp.R;
import params.DialogParams;

/**
 * Shows error dialogs for error and response codes.
 */
public final class ErrorDialogs {

    public static void showErrorDialog(BaseActivity activity, int errorCode, int responseCode) {
        DialogParams params = new DialogParams();
        String message;
        boolean finish = false;

        // A 401 response overrides any error code, and it is the only case that finishes the
        // activity when the dialog is confirmed or dismissed.
        if (responseCode == 401) {
            message = activity.getString(R.string.dialog_common_message_probably_incorrect);
            finish = true;
        } else {
            switch (errorCode) {
                case 4000:
                    message = activity.getString(R.string.common_message_occ_error_4000);
                    break;
                case 5030:
                    message = activity.getString(R.string.common_message_occ_error_5030);
                    break;
                case 5090:
                    message = activity.getString(R.string.common_message_occ_error_5090);
                    break;
                case 9010:
                    message = activity.getString(R.string.feliplus_common_msg_error_9010);
                    break;
                // Unlisted codes fall back to a generic message with the code inserted as text, so
                // error 1234 is shown as "1234".
                default:
                    message = activity.getString(R.string.charge_common_error_message_other_occ, String.valueOf(errorCode));
                    break;
            }
        }
        params.message = message;
        params.title = activity.getString(R.string.dialog_common_general_error);
        // Every case shares the title, the OK button, the alert icon and cancelability; only the
        // message and the two finish flags vary.
        params.cancelable = true;
        params.positiveLabel = activity.getString(R.string.dialog_common_button_ok);
        params.finishOnDismiss = finish;
        params.finishOnConfirm = finish;
        params.icon = android.R.drawable.ic_dialog_alert;
        StandardAlertDialogFragment.showDialog(activity, params);
    }
}
