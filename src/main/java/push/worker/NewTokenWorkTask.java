/*
 * Bridges FcmGotNewTokenWorker to a future. attachCompleter starts push registration with the
 * worker's application context and a TokenCompletionCallback wrapping the completer, so the future
 * resolves when that callback completes it.
 */
package push.worker;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;

import app.push.PushNotificationRegistrar;

import jp.belvevio.edyapp.android.component.service.push.FcmGotNewTokenWorker;

public final class NewTokenWorkTask implements CallbackToFutureAdapter.Resolver {
    public final FcmGotNewTokenWorker worker;

    public NewTokenWorkTask(FcmGotNewTokenWorker worker) {
        this.worker = worker;
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        ListenableWorker worker = this.worker;
        FcmGotNewTokenWorker.TokenCompletionCallback callback = new FcmGotNewTokenWorker.TokenCompletionCallback(completer);
        PushNotificationRegistrar.registerPushNotification(worker.getApplicationContext(), null, callback, null);
        // CallbackToFutureAdapter uses this return value only as a debug label, so returning null
        // is allowed.
        return null;
    }
}
