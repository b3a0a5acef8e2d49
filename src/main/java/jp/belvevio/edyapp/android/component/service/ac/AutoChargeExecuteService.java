/*
 * Runs one auto-charge pass in the background while holding a partial wake lock. onStartCommand
 * takes the wake lock if none is held, records the start with ErrorReporter, then posts an
 * AutoChargeRunner to a TimeKeeper with a 240-second limit. The TimeKeeper's callback stops the
 * service when the run ends, times out or is interrupted, and onDestroy releases the wake lock.
 */
package jp.belvevio.edyapp.android.component.service.ac;

import app.autocharge.AutoChargeRunner;

import app.charge.AppPrefs;
import app.charge.TimeKeeper;

import app.util.ExclusiveLock;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import app.crash.ErrorReporter;

/**
 * 自動チャージ実行サービス
 * WakeLockを保持したまま自動チャージを実行する
 */
public class AutoChargeExecuteService extends Service {

    /**
     * Non-null only between acquisition in onStartCommand and release in onDestroy; the null check
     * keeps repeated start commands from acquiring a second lock.
     */
    public PowerManager.WakeLock wakeLock = null;


    /**
     * サービス停止時にWakeLockを解放する
     */
    @Override
    public final void onDestroy() {

        super.onDestroy();
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }


    @Override
    public final IBinder onBind(final Intent intent) {
        return null;
    }


    /**
     * TimeKeeperにタイムアウトを設定して自動チャージを開始する
     * @param intent Intent
     * @param flags 起動フラグ
     * @param startId 起動要求の識別子
     * @return START_NOT_STICKY
     * @see Service#onStartCommand(Intent, int, int)
     */
    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId) {

        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "edyapp");
            wakeLock.acquire();
        }

        ErrorReporter.getInstance().recordServiceStart();

        final Context context = getApplicationContext();
        AppPrefs appPrefs = AppPrefs.getInstance(context);
        AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().read(appPrefs);
        AppPrefs.PrefKey.CHARGE_TYPE.getManipulator().read(appPrefs);
        AppPrefs.PrefKey.AC_THRESHOLD.getManipulator().read(appPrefs);
        AppPrefs.PrefKey.CHARGE_NOTIFICATION_EXECUTE_FLAG.getManipulator().read(appPrefs);
        AppPrefs.PrefKey.NEXT_ALARM_AC.getManipulator().read(appPrefs);
        AppPrefs.PrefKey.AC_ERROR_MESSAGE.getManipulator().read(appPrefs);

        // 240 seconds is four minutes; the callback is how the service gets stopped once the
        // runner finishes or the limit passes.
        final TimeKeeper timeKeeper = new TimeKeeper(240L, TimeUnit.SECONDS, new StopServiceCallback(this));
        final AutoChargeRunner task = new AutoChargeRunner(timeKeeper, context);
        timeKeeper.postTask(task);

        // Not sticky: if the process is killed, the system does not restart the service with a
        // null intent.
        return Service.START_NOT_STICKY;
    }


    /**
     * Holds the service through a WeakReference, so a pending callback does not keep a destroyed
     * service reachable; each method returns quietly once the service has been collected.
     */
    public static final class StopServiceCallback implements TimeKeeper.TimeoutCallback {

        public final WeakReference<Service> serviceRef;

        public StopServiceCallback(final Service service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public final void onReached() {
            final Service service = serviceRef.get();
            if (service == null) {
                return;
            }
            service.stopSelf();
        }

        @Override
        public final void onTimedOut() {

            // The lock is released before the null check, so it is freed on timeout even when the
            // service is already gone.
            ExclusiveLock.release();
            final Service service = serviceRef.get();
            if (service == null) {
                return;
            }
            service.stopSelf();
        }

        @Override
        public final void onInterrupted() {
            // An interruption is handled exactly like a timeout, including the release of the
            // exclusive lock.
            onTimedOut();
        }
    }

}
