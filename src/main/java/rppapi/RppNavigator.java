/*
 * Opens the ReceiptComplete screen, keyed by the chip's IDm, and can close the calling screen.
 */
package rppapi;

import android.app.Activity;
import android.content.Intent;

import app.charge.state.ResultStore;
import jp.belvevio.edyapp.android.view.melmebex.ReceiptComplete;

/** Opens the receipt's result (ReceiptComplete) for the card once the value is on the chip. */
public final class RppNavigator {
    private RppNavigator() {
    }

    public static void startResult(Activity activity, String idm, String cardNo, String memberId, String linkType,
            String settingValue, String transitionSource, boolean cancelable, boolean finishCaller) {
        // The IDm becomes the entry's name; the entry travels as the "TRANSITION_PARAMETER" extra,
        // and its own request code tags the launch.
        ResultStore.ResultEntry entry = new ResultStore.ResultEntry();
        entry.name = idm;
        Intent intent = new Intent(activity, ReceiptComplete.class);
        intent.putExtra("TRANSITION_PARAMETER", entry);
        activity.startActivityForResult(intent, entry.getRequestCode());
        // Finishing comes after the launch, so the receipt screen is already started when the
        // caller closes.
        if (finishCaller) {
            activity.finish();
        }
    }
}
