/*
 * Runs NegaPushController on its own HandlerThread, one run at a time. onStartCommand starts the
 * thread and posts a NegaTask only when no run is in progress. NegaResultNotifier later ends the
 * run by quitting the thread, clearing started and stopping the service, and onDestroy quits any
 * thread still present.
 */
package jp.belvevio.edyapp.android.component.service.push;

import app.charge.NfcUtils;

import app.nega.push.NegaPushController;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import java.lang.ref.WeakReference;

/**
 * 専用スレッドで処理を実行し、結果をブロードキャストで通知するサービス
 */
public class NegaService extends Service {

    public static final int DEFAULT_RESULT = 0;

    /**
     * Shared with NegaResultNotifier; while it is true, further start commands are ignored apart
     * from the sticky return value.
     */
    public boolean started = false;

    public HandlerThread handlerThread;

    @Override
    public final IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (handlerThread != null) {
            handlerThread.quit();
        }
        super.onDestroy();
    }


    /**
     * 実行中でなければ専用スレッドを起動して処理を開始する
     *
     * @param intent Intent
     * @param flags A bitmask representing additional information about the start. Refer to constants in {@link Service}.
     * @param startId A unique integer representing the request to start this service.
     * @return START_STICKY
     */
    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId) {

        if (!started) {

            // The intent can be null when the system restarts this sticky service, so the flag
            // then defaults to false.
            final boolean callFromTopFlag = intent != null && intent.getBooleanExtra("CALL_FROM_TOP_FLAG", false);


            started = true;
            handlerThread = new HandlerThread("negaservice");
            handlerThread.start();

            Handler handler = new Handler(handlerThread.getLooper());
            handler.post(new NegaTask(this, callFromTopFlag));
        }

        return START_STICKY;
    }


    public static final class NegaTask implements Runnable, NegaPushController.StatusListener {

        public final WeakReference<NegaService> serviceRef;

        public final boolean fromTopFlag;

        public NegaTask(NegaService service, boolean fromTopFlag) {
            this.serviceRef = new WeakReference<>(service);
            this.fromTopFlag = fromTopFlag;
        }

        @Override
        public final void run() {

            final NegaService service = serviceRef.get();
            // The task keeps only a weak reference to the service and does nothing if the service
            // is gone before the thread runs it.
            if (NfcUtils.isActivityGone(service)) {
                return;
            }

            // The controller receives this task as its status listener.
            new NegaPushController(service, this);
        }
    }
}
