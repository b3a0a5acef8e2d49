/*
 * Final step of a NegaService run: broadcasts the outcome locally when the run was started with
 * the top flag, then shuts down the service's worker thread, clears its started flag and stops the
 * service, so a later start command can begin a fresh run.
 */
package jp.belvevio.edyapp.android.component.service.push;

import app.charge.NfcUtils;

import android.content.Intent;
import android.os.HandlerThread;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 処理結果を通知し、サービスを停止する
 */
public final class NegaResultNotifier implements Runnable {

    public final NegaService.NegaTask task;

    public final boolean success;

    public NegaResultNotifier(NegaService.NegaTask task, boolean success) {
        this.task = task;
        this.success = success;
    }

    @Override
    public final void run() {
        final NegaService service = task.serviceRef.get();
        // Does nothing when NfcUtils.isActivityGone reports the service gone.
        if (NfcUtils.isActivityGone(service)) {
            return;
        }

        // Only runs started with CALL_FROM_TOP_FLAG get a broadcast; the broadcast carries the
        // success flag as an extra.
        if (task.fromTopFlag) {
            final int resultCode = NegaService.DEFAULT_RESULT;
            final Intent resultIntent = new Intent("NEGA_SERVICE_RESULT_FLAG");
            resultIntent.putExtra("NEGA_SERVICE_IS_SUCCESS_FLAG", success);
            LocalBroadcastManager.getInstance(service).sendBroadcast(resultIntent);
        }

        final HandlerThread handlerThread = service.handlerThread;
        if (handlerThread != null) {
            handlerThread.quitSafely();
            service.handlerThread = null;
        }
        // Clearing started lets the next onStartCommand create a new thread.
        service.started = false;
        service.stopSelf();
    }
}
