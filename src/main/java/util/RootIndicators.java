package util;

/**
 * Signs that the device is rooted, checked at start-up: packages of well-known root managers and
 * places where an {@code su} binary is usually installed.
 */
public final class RootIndicators {

    private RootIndicators() {
    }

    /** Package names of common root-management apps. */
    public static final String[] rootApps = {
            "com.noshufou.android.su",
            "com.noshufou.android.su.elite",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.thirdparty.superuser",
            "com.yellowes.su",
            "com.topjohnwu.magisk",
            "com.kingroot.kinguser",
            "com.kingo.root",
            "com.smedialink.oneclickroot",
            "com.zhiqupk.root.global",
            "com.alephzain.framaroot",
    };

    /** Paths where an su binary is found on rooted devices. */
    public static final String[] suPaths = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su",
    };
}
