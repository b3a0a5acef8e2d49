/*
 * Runnable that turns NFC reader mode off for one activity; NfcHelper posts it with a delay.
 */
package app.nfc3;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;

import app.charge.NfcUtils;
import app.nfc3.NfcHelper.AdapterState;

/*
 * リーダーモード停止タスク クラス
 *
 */
public final class DisableReaderModeTask implements Runnable {
    public final Activity activity;

    public DisableReaderModeTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;
        // Does nothing once the activity is gone.
        if (!NfcUtils.isActivityGone(activity)) {
            Context context = activity.getApplicationContext();
            AdapterState nfcState = NfcHelper.getAdapterState(context);

            // Stops when the adapter is missing or off; past this check getDefaultAdapter has a
            // non-null adapter, so the call below has something to act on.
            if (nfcState != AdapterState.ENABLED) {
                return;
            }

            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
            adapter.disableReaderMode(activity);
        }
    }
}
