package dialog;

import androidx.fragment.app.FragmentActivity;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.fragment.listener.DialogClickListener;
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

    /**
     * The member account could not be read from the device: retry runs onRetry, close runs onClose
     * (null: the dialog only closes).
     */
    public static void show(FragmentActivity activity, DialogClickListener onRetry, DialogClickListener onClose,
                            boolean cancelable) {
        DialogParams params = new DialogParams();
        params.message = activity.getString(R.string.account_lookup_failed);
        params.positiveLabel = activity.getString(R.string.error_dialog_button_retry);
        params.positiveListener = onRetry;
        params.negativeLabel = activity.getString(R.string.btn_close);
        params.negativeListener = onClose;
        params.cancelable = cancelable;
        show(activity, params);
    }
}
