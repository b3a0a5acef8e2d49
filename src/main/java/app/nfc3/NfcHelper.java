/*
 * Reports the device's NFC adapter as missing, off or on, and turns reader mode on or off for an
 * activity only when it is on. enableReaderMode registers NfcReaderCallback for NFC-F tags without
 * NDEF checking. scheduleDisableReaderMode stops reader mode one second later through
 * DisableReaderModeTask, which checks the adapter again.
 */
package app.nfc3;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;

/*
 * NFCに関するステート管理をし、状態を返す事checkを行う利用されるヘルパークラス
 *
 */

public final class NfcHelper {
    public static AdapterState getAdapterState(Context context) {
        /*
        NFCのステートを返す
         */
        AdapterState state;
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);

        if (adapter == null) {
            state = AdapterState.NOT_EXISTS;
        } else if (adapter.isEnabled()) {
            state = AdapterState.ENABLED;
        } else {
            state = AdapterState.DISABLED;
        }
        return state;
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so call this from a thread
     * that has one, such as the main thread; the task runs 1000 ms later.
     */
    public static void scheduleDisableReaderMode(Activity activity) {
        // 遅延でリーダーモードを停止するタスク

        new Handler().postDelayed(
                new DisableReaderModeTask(activity),
                1000);
    }

    public static void enableReaderMode(Activity activity) {
        // リーダーモードの実行

        Context context = activity.getApplicationContext();
        AdapterState nfcState = getAdapterState(context);

        if (nfcState != AdapterState.ENABLED) {
            return;
        }

        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        Bundle bundle = new Bundle();

        // create original callback class.
        NfcAdapter.ReaderCallback callback = new NfcReaderCallback();

        // presence check delay in milliseconds.
        bundle.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 500);

        // FLAG_READER_NFC_F limits polling to NFC-F tags, and SKIP_NDEF_CHECK keeps the platform
        // from probing for NDEF data before the callback gets the tag.
        adapter.enableReaderMode(
                activity,
                callback,
                NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
                bundle);
    }

    public enum AdapterState {
        /*
        NFCアダプタステート定義
         */
        NOT_EXISTS,
        DISABLED,
        ENABLED
    }
}
