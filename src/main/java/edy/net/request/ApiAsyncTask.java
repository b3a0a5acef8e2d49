/*
 * Runs one API request on an AsyncTask and reports it to callbacks on the main thread.
 * onPreExecute calls onStart, doInBackground creates an ApiRequestExecutor and runs the request
 * with the spec and result bean, and onPostExecute routes to onSuccess or onFailure. The Context
 * is held weakly, and once it is collected each step returns without a callback. cancel reaches
 * the executor created in the background. Before that executor exists, cancel's
 * NullPointerException is caught and swallowed.
 */
package edy.net.request;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * 通信処理をスレッド内で行う。<br>
 * 通信リクエスト中の通信キャンセル処理を行う。
 *
 * @param <P> リクエスト用のデータ構造
 * @param <D> レスポンス用のデータ構造
 */
public class ApiAsyncTask<P extends ApiRequest, D extends ApiResponse> extends AsyncTask<Void, Void, D> implements ChargeMethodHost {

    public interface ApiAsyncTaskCallbacks<P extends ApiRequest, D extends ApiResponse> {
        void onStart(Context context, P request, ApiAsyncTask<P, D> task);

        void onSuccess(D result, Context context, P request);

        void onFailure(D result, Context context, P request);
    }

    /**
     * Callbacks for any request and result type; the implementation casts to the beans it expects.
     */
    public interface Callback extends ApiAsyncTaskCallbacks<ApiRequest, ApiResponse> {
    }

    public final WeakReference<Context> contextRef;
    public final P request;
    public final D result;
    public final ApiAsyncTaskCallbacks<P, D> callbacks;
    public final ApiRequestExecutor.RequestSpec<P, D> spec;
    public ApiRequestExecutor<P, D> executor;

    public ApiAsyncTask(Context context, P request, ApiRequestExecutor.RequestSpec<P, D> spec, D result,
                        ApiAsyncTaskCallbacks<P, D> callbacks) {
        this.contextRef = new WeakReference<>(context);
        this.result = result;
        this.request = request;
        this.spec = spec;
        // A null callbacks argument becomes NoOpCallbacks, so later steps can call it without null
        // checks.
        this.callbacks = (callbacks == null) ? new NoOpCallbacks<P, D>() : callbacks;
    }

    /**
     * `throw null` raises a NullPointerException, so a task can only be built with the
     * five-argument constructor.
     */
    public ApiAsyncTask() {
        // 呼び出されると例外を投げる
        throw null;
    }

    @Override
    public final void onPreExecute() {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        callbacks.onStart(context, this.request, this);
    }

    @Override
    public final D doInBackground(Void... params) {
        Context context = contextRef.get();
        if (context == null) {
            // The cleared reference stays cleared, so onPostExecute also returns early and no
            // callback fires.
            return null;
        }
        // Kept in a field so cancel, called from another thread, can reach the live connection.
        this.executor = new ApiRequestExecutor<>();
        return executor.execute(context, this.request, this.spec, this.result);
    }

    @Override
    public void onPostExecute(D result) {
        Context context = this.contextRef.get();
        if (context == null) {
            return;
        }
        // A null result, or one whose success flag is false, is treated as a failure.
        if (result != null && result.isSuccess()) {
            callbacks.onSuccess(result, context, this.request);
        } else {
            callbacks.onFailure(result, context, this.request);
        }
    }

    @Override
    public final void cancel() {
        // Any RuntimeException from the executor is caught and ignored, including the one thrown
        // before a connection exists.
        try {
            executor.cancel();
        } catch (RuntimeException ignore) {}
    }

    /**
     * Used when no callbacks are given; each method ignores its arguments.
     */
    public static final class NoOpCallbacks<P extends ApiRequest, D extends ApiResponse> implements ApiAsyncTaskCallbacks<P, D> {
        @Override
        public void onStart(Context context, P request, ApiAsyncTask<P, D> task) {}

        @Override
        public void onFailure(D result, Context context, P request) {}

        @Override
        public void onSuccess(D result, Context context, P request) {}
    }
}
