package backpress;

import android.app.Activity;
import android.util.Log;

import reflect.signature.Invocation;

/**
 * Runs when a woven onBackPressed starts: writes "onBackPressed - <screen>" to the log. It only
 * records; what the back key does is left to the screen. A failure here never reaches the screen.
 */
public class BackPressAspect {

    public static final String TAG = "UserAction";

    private static final BackPressAspect INSTANCE = new BackPressAspect();

    public static BackPressAspect aspectOf() {
        return INSTANCE;
    }

    public static BackPressAspect getInstance() {
        return INSTANCE;
    }

    public static void beforeBackPressed(Invocation jp) {
        try {
            Object target = jp.target;
            String name = target instanceof Activity
                    ? ((Activity) target).getLocalClassName()
                    : String.valueOf(target == null ? null : target.getClass().getSimpleName());
            Log.i(TAG, "onBackPressed - " + name);
        } catch (RuntimeException ignore) {
        }
    }

    public static void beforeOnBackPressed(Invocation jp) {
        beforeBackPressed(jp);
    }

    public static void handleBackPressed(Invocation jp) {
        beforeBackPressed(jp);
    }

    public static void aroundOnBackPressed(Invocation jp) {
        beforeBackPressed(jp);
    }

    public static void trace(Invocation jp) {
        beforeBackPressed(jp);
    }
}
