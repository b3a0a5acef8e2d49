package jp.belvevio.edyapp.android.common.account;

import androidx.fragment.app.FragmentActivity;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.fragment.dialog.FragmentDialogLauncher;
import jp.belvevio.edyapp.android.common.fragment.listener.DialogClickListener;
import params.DialogParams;

/** The question whether to link the card with the member account the device gave. */
public final class AccountDialogHelper {

    private AccountDialogHelper() {
    }

    /** Yes runs onLink; no runs onDecline (null: the dialog only closes). */
    public static void showConfirmDialog(FragmentActivity activity, DialogClickListener onLink,
                                         DialogClickListener onDecline, boolean cancelable) {
        DialogParams params = new DialogParams();
        params.message = activity.getString(R.string.account_link_confirm);
        params.positiveLabel = activity.getString(R.string.icDialogBtnTxt01);
        params.positiveListener = onLink;
        params.negativeLabel = activity.getString(R.string.icDialogBtnTxt02);
        params.negativeListener = onDecline;
        params.cancelable = cancelable;
        FragmentDialogLauncher.show(activity, params);
    }
}
