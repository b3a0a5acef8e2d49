/*
 * Builds PackageManager info flags with value zero, so no optional package details are requested.
 */
package app.iam.events;

import android.content.pm.PackageManager;

public final class PackageFlags {
    public static PackageManager.PackageInfoFlags defaultInfoFlags() {
        return PackageManager.PackageInfoFlags.of(0L);
    }
}
