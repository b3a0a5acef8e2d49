/*
 * Runs one posted task on a dedicated HandlerThread while a single-thread executor waits on a
 * one-count latch for a fixed time. The constructor starts TimeoutRunnable at once, so the timeout
 * clock starts at construction, not at postTask. The wait ends when the latch is counted down,
 * when it times out, or when it is interrupted; TimeoutRunnable then reports to the callback,
 * quits the handler thread and shuts the executor down. The counter, latch, thread array and
 * callback are the state shared with TimeoutRunnable.
 */
package app.charge;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.autocharge.AutoChargeRunner;

/**
 * スレッドを監視するオブジェクト。<br>
 * <p>
 * スレッドが実装されているオブジェクトです。 このオブジェクトを生成した時点から、コンストラクタに渡した時間の間のみ稼動し、 時間内に {@link #postTask(AutoChargeRunner)}
 * によってタスクを追加してください。
 */
public final class TimeKeeper {

    /**
     * タスクを監視するスレッドに対する callback インターフェース。
     * コンストラクタに引数として渡すことで、結果をこのメソッドに反映させることができます。
     */
    public interface TimeoutCallback {

        /**
         * タイムアウト前にラッチが解放されたことを表します。
         */
        void onReached();

        /**
         * ラッチが解放される前にタイムアウトしたことを表します。
         */
        void onTimedOut();

        /**
         * 待機中にスレッドが割り込まれたことを表します。
         */
        void onInterrupted();

    }

    /**
     * 何もしない {@link TimeoutCallback} の実装。コールバックが渡されなかった場合に使用します。
     */
    public static final class NoOpCallback implements TimeoutCallback {

        @Override
        public void onReached() {
        }

        @Override
        public void onTimedOut() {
        }

        @Override
        public void onInterrupted() {
        }

    }

    /** スレッド数のカウンタ。 */
    public final AtomicInteger threadCounter = new AtomicInteger(-1);

    /** {@link CountDownLatch} */
    public final CountDownLatch readyLatch;

    /** スレッドエクゼキュータ。 */
    public final ExecutorService executor;

    /** スレッドを保持する配列 */
    public final HandlerThread[] handlerThreads;

    /** {@link TimeoutCallback} に実装された監視後のロジックを含むコールバック。 */
    public final TimeoutCallback callback;

    /**
     * コンストラクタ
     *
     * @param timeout   タイムアウト設定の時間
     * @param unit      時間の単位
     * @param callbacks 任意で {@link TimeoutCallback} の実装が可能
     */
    public TimeKeeper(final long timeout, final TimeUnit unit,
                      final TimeoutCallback... callbacks) {
        // With a count of 1, a single countDown on the public readyLatch ends the wait as reached.
        readyLatch = new CountDownLatch(1);
        executor = Executors.newSingleThreadExecutor();
        handlerThreads = new HandlerThread[1];
        // Only the first callback is used. With none given, a NoOpCallback spares TimeoutRunnable
        // any null checks.
        callback = (callbacks.length > 0) ? callbacks[0] : new NoOpCallback();
        executor.execute(new TimeoutRunnable(this, timeout, unit));
    }

    /**
     * タスクを新しい HandlerThread 上で実行します。
     *
     * @param autoChargeRunner {@link AutoChargeRunner}
     */
    public void postTask(final AutoChargeRunner autoChargeRunner) {
        // The counter starts at -1, so the first call gets slot 0. With one slot, the second and
        // later calls return without running their runner.
        final int threadNumber = threadCounter.incrementAndGet();
        if (threadNumber >= handlerThreads.length) {
            return;
        }
        final HandlerThread postThread = new HandlerThread("TimeKeeperHandlerThread" + threadNumber);
        handlerThreads[threadNumber] = postThread;

        try {
            // Looper が準備されるまで待機する。
            synchronized (postThread) {
                postThread.start();
                // HandlerThread notifies its own monitor once its Looper is prepared. Holding the
                // lock across start keeps that notification from arriving before wait, and the
                // wait gives up after 2 seconds.
                postThread.wait(2000L); // タイムアウト 2秒
            }
        } catch (final InterruptedException ignore) {
            // 割り込まれた場合は無視して続行する。
        }

        // getLooper itself waits for the looper while the thread is alive and returns null only if
        // the thread is not running. In that case the runner is not posted.
        final Looper postedLooper = postThread.getLooper();
        if (postedLooper == null) {
            postThread.getName();
            return;
        }
        final Handler handler = new Handler(postedLooper);
        // The runner executes on the handler thread, not on the caller's. It is dropped if
        // TimeoutRunnable quits the thread before it runs.
        handler.post(autoChargeRunner);
    }

}
