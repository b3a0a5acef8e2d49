package c;

import androidx.fragment.app.FragmentActivity;

import app.dialog.StandardAlertDialogFragment;
import jp.belvevio.edyapp.R;
import params.DialogParams;

/**
 * The alert shown when a step needs the network and the phone is offline.
 */
public final class NetworkAlert {

    private NetworkAlert() {
    }

    /** Shows the "no connection" alert with one OK button over the activity. */
    public static void showOffline(FragmentActivity activity) {
        DialogParams params = new DialogParams();
        params.title = activity.getString(R.string.str_error_title);
        params.message = activity.getString(R.string.network_offline_message);
        params.setPositiveButtonText(activity.getString(R.string.foundation_common_ok));
        params.cancelable = true;
        StandardAlertDialogFragment.showDialog(activity, params);
    }
}
