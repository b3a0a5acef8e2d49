/*
 * Adapts WorkManager's future-based worker to a synchronous hook. startWork calls the subclass's
 * doWork on the calling thread, then runs a task on the worker's background executor that returns
 * whatever result the holder contains at that moment. The constructor calls resetResult, so the
 * holder starts as success and a subclass that sets nothing reports success. To report failure or
 * retry, doWork assigns resultHolder.result before returning.
 */
package jp.belvevio.edyapp.android.common.util;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/**
 * 非同期タスクを実行するWorker
 */
public abstract class AbstractAsyncWorker extends ListenableWorker {

    /**
     * Shared by doWork and the queued task; its result field is the value the returned future
     * completes with.
     */
    public final ResultHolder resultHolder;

    public ListenableFuture<ListenableWorker.Result> future;

    public AbstractAsyncWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);

        resultHolder = new ResultHolder();
        resetResult();
    }

    /**
     * Futureの生成後に呼び出される処理本体
     */
    public abstract void doWork();

    @Override
    public final ListenableFuture<ListenableWorker.Result> startWork() {

        ExecutorService executor = (ExecutorService) getBackgroundExecutor();
        // The future is assigned before doWork() runs, so subclasses can use it there. The
        // callable is handed to the executor after doWork() returns, so it reads the result set there.
        ListenableFutureTask<ListenableWorker.Result> task = ListenableFutureTask.create(resultHolder);
        future = task;
        doWork();
        executor.execute(task);
        return future;
    }

    /**
     * Futureが返す結果を保持するホルダー
     */
    public final class ResultHolder implements Callable<ListenableWorker.Result> {

        public ListenableWorker.Result result;

        @Override
        public final ListenableWorker.Result call() throws Exception {
            // The field is read when the executor runs the task, not when the task was created.
            return result;
        }
    }

    /**
     * ホルダーの結果を成功に戻す
     */
    public final void resetResult() {
        resultHolder.result = ListenableWorker.Result.success();
    }
}
