/*
 * Hands a discovered tag to the waiting TagWaiter through the shared appSession slot.
 */
package app.nfc3;

import android.nfc.NfcAdapter;
import android.nfc.Tag;

import app.edy.errors.ApplicationShareInfo;

/*
 * NFCアクセスを受けた場合のコールバック
 *
 */

public final class NfcReaderCallback implements NfcAdapter.ReaderCallback {
    @Override
    public final void onTagDiscovered(Tag tag) {
        AppSession session = ApplicationShareInfo.getInstance().appSession;
        if (session != null) {
            ((TagDiscoveryCallback) session).discovery.tag = tag;
            // Clears the slot so that only the first tag reaches the waiter; later taps are
            // dropped until waitForTag registers again.
            ApplicationShareInfo.getInstance().appSession = null;
        }
    }
}
