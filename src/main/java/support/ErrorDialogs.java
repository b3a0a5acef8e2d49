package support;

import androidx.fragment.app.FragmentActivity;

import dialog.DialogHelper;
import jp.belvevio.edyapp.R;
import params.DialogParams;

/** Error dialogs of the public point programme screens. */
public final class ErrorDialogs {

    private ErrorDialogs() {
    }

    /** Shows the message, or without one the service's error code in the programme's error text, with an OK button. */
    public static void show(FragmentActivity activity, String errorCode, String message) {
        DialogParams params = new DialogParams();
        params.message = message != null ? message : activity.getString(R.string.mnp_error_code, errorCode);
        params.positiveLabel = activity.getString(R.string.ok_button);
        DialogHelper.showDialog(activity, params);
    }
}
