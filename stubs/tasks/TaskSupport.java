/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. Callbacks of the SDK's background tasks, and the resolution of a resolvable failure.
 */
package tasks;

import android.app.Activity;

import auth.ResolvableException;

/** Callbacks of the SDK's background tasks. */
public final class TaskSupport {
    private TaskSupport() {
    }

    public interface Callback<T> {
        void onSuccess(T result);

        void onFailure(Exception exception);
    }

    /** Opens the screen that resolves the failure. */
    public static void handle(Activity activity, Exception exception) {
        if (exception instanceof ResolvableException) {
            activity.startActivity(((ResolvableException) exception).resolution);
        }
    }
}
