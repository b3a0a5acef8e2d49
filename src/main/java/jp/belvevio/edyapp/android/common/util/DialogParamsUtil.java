package jp.belvevio.edyapp.android.common.util;

import android.content.Context;

import jp.belvevio.edyapp.R;
import params.DialogParams;

/** The progress texts of the device change's deposit: the online request, then the e-money's removal. */
public final class DialogParamsUtil {

    private DialogParamsUtil() {
    }

    /** While the value is sent to the online account: "communicating", not cancelable. */
    public static void applyOnlineProgress(DialogParams params, Context context) {
        params.message = context.getString(R.string.app_in_communication);
        params.cancelable = false;
    }

    /** While the e-money is removed from the chip: not cancelable (the chip is being written). */
    public static void applyDeleteProgress(DialogParams params, Context context) {
        params.message = context.getString(R.string.deposit_delete_progress);
        params.cancelable = false;
    }
}
