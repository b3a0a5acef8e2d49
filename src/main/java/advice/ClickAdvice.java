package advice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import reflect.signature.Invocation;

/**
 * Runs before a woven onClick: writes one line naming the screen and the tapped view to the log
 * ("onClick - TopPage, View ID:2131296300, execution(void ...onClick(View))"), so the path of a
 * user up to a crash can be followed. A failure here never reaches the click.
 */
public class ClickAdvice {

    public static final String TAG = "UserAction";

    public static void beforeClick(Invocation jp) {
        try {
            StringBuilder builder = new StringBuilder(256);
            builder.append("onClick - ");
            Object[] args = jp.getArgs();
            if (args.length > 0 && args[0] instanceof View) {
                View view = (View) args[0];
                Context context = view.getContext();
                if (context instanceof Activity) {
                    builder.append(((Activity) context).getLocalClassName());
                }
                builder.append(", View ID:").append(view.getId());
            } else if (jp.target != null) {
                builder.append(jp.target.getClass().getSimpleName());
            }
            builder.append(", ").append(jp);
            Log.i(TAG, builder.toString());
        } catch (RuntimeException ignore) {
        }
    }

    public static void before(Invocation jp) {
        beforeClick(jp);
    }
}
