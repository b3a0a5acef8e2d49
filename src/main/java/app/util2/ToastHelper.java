package app.util2;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts for results of a finished action ("unlinked", "cancelled" ...). Shown with the
 * application context, so a toast outlives the screen that asked for it. Nothing is shown without
 * a context or for an empty text. show, showToast and showMessage are the names callers use.
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void show(final Context context, final CharSequence text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(final Context context, final CharSequence text) {
        show(context, text);
    }

    public static void showMessage(final Context context, final CharSequence text) {
        show(context, text);
    }
}
