/*
 * Stand-in for the device-information SDK's record of the device (jp.co.valvilio.sdtd.deviceinformation; not served
 * by any registry): what its start-up hook (ApplicationHolder) builds from the application.
 */
package deviceinfo;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/** The device and the app as the SDK reports them: model, OS version, app package and version. */
public class DeviceInfo {
    /** The record the start-up hook built. */
    public static DeviceInfo instance;

    public final String model;
    public final String osVersion;
    public final String packageName;
    public String appVersion;
    private final Application application;

    public DeviceInfo(Application application) {
        this.application = application;
        this.model = Build.MODEL;
        this.osVersion = Build.VERSION.RELEASE;
        this.packageName = application == null ? null : application.getPackageName();
    }

    /** Reads what takes the package manager (the app's version); the SDK does it off the main thread. */
    public void load() {
        if (application == null) {
            return;
        }
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(packageName, 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = null;
        }
    }

    /** The record on API 25 and later (the same fields here). */
    public static class Api25 extends DeviceInfo {
        public Api25(Application application) {
            super(application);
        }
    }
}
