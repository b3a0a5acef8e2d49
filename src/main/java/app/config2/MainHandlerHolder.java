/*
 * ThreadLocal that gives each thread one Handler on its own Looper, or on the main Looper when it
 * has none.
 */
package app.config2;

import android.os.Handler;
import android.os.Looper;

public final class MainHandlerHolder extends ThreadLocal {

    @Override
    public final Object initialValue() {
        Looper mainLooper = Looper.myLooper();
        if (mainLooper == null) {
            mainLooper = Looper.getMainLooper();
        }
        return new Handler(mainLooper);
    }

}
