/*
 * Runs on the owner TimeKeeper's executor thread. It waits on the owner's latch for the given
 * time, reports the outcome to the owner's callback, then quits the owner's handler threads and
 * shuts down its executor.
 */
package app.charge;

import android.os.HandlerThread;

import java.util.concurrent.TimeUnit;

/**
 * タイムアウトを監視するスレッドオブジェクト
 */
public final class TimeoutRunnable implements Runnable {

    /** このオブジェクトの制御用オブジェクト。 */
    public final TimeKeeper owner;

    /**
     * タイムアウト時間
     *
     * @see java.util.concurrent.TimeUnit
     */
    public final long timeout;

    /**
     * タイムアウト時間の単位
     *
     * @see java.util.concurrent.TimeUnit
     */
    public final TimeUnit unit;

    /**
     * コンストラクタ
     *
     * @param owner 制御用オブジェクト
     * @param timeout タイムアウト時間
     * @param unit タイムアウト時間の単位
     * @see java.util.concurrent.TimeUnit
     */
    public TimeoutRunnable(final TimeKeeper owner, final long timeout, final TimeUnit unit) {
        this.owner = owner;
        this.timeout = timeout;
        this.unit = unit;
    }

    @Override
    public final void run() {
        try {
            // true means the latch reached zero within the timeout; false means the time ran out
            // first.
            final boolean isPostedAllRunners = owner.readyLatch.await(timeout, unit);
            if (isPostedAllRunners) {
                owner.callback.onReached();
            } else {
                owner.callback.onTimedOut();
            }
        } catch (InterruptedException e) {
            owner.callback.onInterrupted();
        }
        // Runs after each of the three outcomes, so the posted handler thread is stopped once the
        // wait ends. quit drops messages still queued on it.
        for (int i = 0; i < owner.handlerThreads.length; i++) {
            final HandlerThread thread = owner.handlerThreads[i];
            if (thread != null) {
                thread.quit();
                owner.handlerThreads[i] = null; // リークしないように参照を外す
            }
        }
        // shutdown lets this task finish, then stops the executor thread and refuses further
        // tasks.
        owner.executor.shutdown();
    }

}
