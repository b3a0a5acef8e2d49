package lifecycle;

import android.app.Activity;
import android.util.Log;

import reflect.signature.Invocation;

/**
 * Runs before a woven onCreate: writes "onCreate - <screen>" to the log, so the screens a user
 * passed through can be followed. A failure here never reaches the screen.
 */
public class ActivityCreateAspect {

    public static final String TAG = "UserAction";

    public static void beforeOnCreate(Invocation jp) {
        try {
            Object target = jp.target;
            String name = target instanceof Activity
                    ? ((Activity) target).getLocalClassName()
                    : String.valueOf(target == null ? null : target.getClass().getSimpleName());
            Log.i(TAG, "onCreate - " + name);
        } catch (RuntimeException ignore) {
        }
    }

    public static void beforeCreate(Invocation jp) {
        beforeOnCreate(jp);
    }
}
