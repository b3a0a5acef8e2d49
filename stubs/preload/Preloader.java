/*
 * Stand-in for the device-information SDK's preload (not served by any registry): fills in the device record's
 * fields that take the package manager, off the main thread.
 */
package preload;

import deviceinfo.DeviceInfo;

/** Loads the device record's slow fields. */
public final class Preloader {
    private Preloader() {
    }

    public static void preload() {
        DeviceInfo info = DeviceInfo.instance;
        if (info != null) {
            info.load();
        }
    }
}
