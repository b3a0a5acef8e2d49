package jp.belvevio.edyapp.android.feature.autocharge;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The auto-charge error kept from an earlier run (its number in AC_ERROR_NO) that the member has to see before
 * auto-charge runs unattended again. Its callers are the alarm receiver and the job service, which cannot show a
 * dialog: the error stays kept for the top page, which shows it when the app is opened.
 */
public final class AutoChargeDialog {

    private AutoChargeDialog() {
    }

    /** Told whether auto-charge may go on (no error is pending). */
    public abstract static class Callback {
        public abstract void onResult(@NonNull Context context, boolean isSuccess);
    }

    /** Reports to the callback: success only when no error (number 0) is pending. */
    public static void show(Context context, int errNo, Callback callback) {
        callback.onResult(context, errNo == 0);
    }
}
