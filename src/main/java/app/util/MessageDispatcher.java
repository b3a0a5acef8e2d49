/*
 * Routes messages posted to a Handler on the given Looper back into the subclass's onMessage, on
 * that Looper's thread. onPostFailed is called whenever a post is refused.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class MessageDispatcher {

    public final Handler handler;

    public MessageDispatcher(Looper looper) {
        this.handler = new Handler(looper) {
            @Override
            public final void handleMessage(Message message) {
                onMessage(message);
            }
        };
    }

    public abstract void onMessage(Message message);

    public final void postEmptyMessage(int what) {
        // The send returns false when the message could not be queued, for example when the Looper
        // is quitting.
        if (!handler.sendEmptyMessage(what)) {
            onPostFailed();
        }
    }

    public final void postMessage(Message message) {
        if (!handler.sendMessage(message)) {
            onPostFailed();
        }
    }

    public abstract void onPostFailed();
}
