package h9;

import android.util.Log;

/**
 * Trace logger of the background workers: {@link #log()} writes the calling class and method to
 * Logcat (debug level).
 */
public final class Logger {

    private Logger() {
    }

    public static void log() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        if (trace.length > 1) {
            StackTraceElement caller = trace[1];
            Log.d("EdyApp", caller.getClassName() + "#" + caller.getMethodName());
        }
    }
}
