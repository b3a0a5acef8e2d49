/*
 * Worker that finishes when token registration reports back. startWork hands a NewTokenWorkTask to
 * CallbackToFutureAdapter, which gives it a completer; TokenCompletionCallback turns the
 * registrar's boolean outcome into success or failure on that completer.
 */
package jp.belvevio.edyapp.android.component.service.push;

import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.push.PushNotificationRegistrar;

import com.google.common.util.concurrent.ListenableFuture;

import push.worker.NewTokenWorkTask;

import java.lang.ref.WeakReference;

/**
 * FCMから受け取った新しいTokenを処理するエントリ
 */
public class FcmGotNewTokenWorker extends ListenableWorker {

    public FcmGotNewTokenWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }


    /**
     * Tokenの登録処理を実行する
     * @see ListenableWorker#startWork
     * @return 非同期結果
     */
    @Override
    public final ListenableFuture<ListenableWorker.Result> startWork() {
        return CallbackToFutureAdapter.getFuture(new NewTokenWorkTask(this));
    }


    /**
     * 登録結果をWorkerの結果に反映するコールバック
     */
    public static final class TokenCompletionCallback implements PushNotificationRegistrar.RegistrationCallback {

        public final WeakReference<CallbackToFutureAdapter.Completer<ListenableWorker.Result>> completerRef;

        private final CallbackToFutureAdapter.Completer<ListenableWorker.Result> heldCompleter;


        public TokenCompletionCallback(final CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
            // Also held strongly so that the completer stays alive until the result arrives.
            completerRef = new WeakReference<>(completer);
            heldCompleter = completer;
        }


        @Override
        public final void onResult(final boolean success) {
            final CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer = completerRef.get();
            // Returns without completing if the completer is gone; because heldCompleter keeps it
            // strongly reachable, this cannot happen while the callback itself is reachable.
            if (completer == null) {
                return;
            }
            // A false outcome becomes Result.failure rather than retry, so WorkManager does not
            // run this request again.
            if (success) {
                completer.set(ListenableWorker.Result.success());
            } else {
                completer.set(ListenableWorker.Result.failure());
            }
        }
    }
}
