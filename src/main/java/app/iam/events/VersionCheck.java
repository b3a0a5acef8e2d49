/*
 * Reports whether the device runs Android 10 (API level Q) or newer, using one default
 * implementation kept as a single static instance.
 */
package app.iam.events;

import android.os.Build;

public interface VersionCheck {
    boolean isAndroid10OrLater();

    final class VersionCheckHolder {
        public static final DefaultVersionCheck instance = new DefaultVersionCheck();
    }

    final class DefaultVersionCheck implements VersionCheck {
        @Override
        public final boolean isAndroid10OrLater() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        }
    }
}
