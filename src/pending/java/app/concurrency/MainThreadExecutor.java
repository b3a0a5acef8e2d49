/*
 * Offers an Executor that posts work to the main thread through a Handler, plus execute3, which
 * passes work to a SerialExecutor wrapping the given ExecutorService.
 */
package app.concurrency;

import app.executor.SerialExecutor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class MainThreadExecutor implements TaskExecutor {
    /**
     * Built from getMainLooper, so the executor can be created on any thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Executor mainExecutor = new Executor() {
        @Override
        public final void execute(Runnable command) {
            mainHandler.post(command);
        }
    };
    public final SerialExecutor serialExecutor;

    public final void execute3(Runnable command) {
        serialExecutor.execute(command);
    }

    public MainThreadExecutor(ExecutorService executorService) {
        serialExecutor = new SerialExecutor(executorService);
    }

}
