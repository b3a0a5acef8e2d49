package setup;

import android.os.Build;

/**
 * Checked by NotificationHelper.ensureChannel right before it creates a notification channel:
 * channels exist only from Android 8.0 (API 26), so creating one below that level is a caller
 * error and is refused here instead of failing inside NotificationManager.
 */
public final class ChannelSetup {

    private ChannelSetup() {
    }

    public static void prepare() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            throw new IllegalStateException("notification channels need API 26, running " + Build.VERSION.SDK_INT);
        }
    }
}
