/*
 * Compares dotted version strings part by part and reads the app's own version name from the
 * package manager. The version name is kept in a static field after the first successful lookup,
 * so later calls skip the package manager.
 */
package app.charge;

import android.content.Context;

/**
 * Accesses and processes build and application version.
 */
public final class AppVersions {
    /**
     * Filled by the first successful lookup in getAppVersionName and reused after that; a null
     * versionName leaves it null, so the next call looks it up again.
     */
    public static String cachedVersionName;

    public static String cachedLabel;

    /** Compares two version strings. */
    public static VersionComparison compareVersions(final String version1, final String version2) {
        String[] v1List = version1.split("\\.");
        String[] v2List = version2.split("\\.");
        VersionComparison result = VersionComparison.ALLMATCH;
        // Only the parts both strings share are compared, and the first unequal part decides:
        // "1.10" against "1.9" gives NEWER_VERSION1 because 10 > 9 as numbers.
        for (int i = 0; i < v1List.length && i < v2List.length; i++) {
            // A shared part that is not all digits, such as "a" in "1.a" or the empty part in
            // "1..2", yields ARG_EINVAL at once; a digit run beyond int range makes parseInt throw
            // instead.
            if (!v1List[i].matches("[0-9]{1,}") || !v2List[i].matches("[0-9]{1,}")) {
                result = VersionComparison.ARG_EINVAL;
                break;
            }
            int ver1int = Integer.parseInt(v1List[i], 10);
            int ver2int = Integer.parseInt(v2List[i], 10);
            if (ver1int > ver2int) {
                result = VersionComparison.NEWER_VERSION1;
                break;
            } else if (ver1int < ver2int) {
                result = VersionComparison.NEWER_VERSION2;
                break;
            }
        }
        // When all shared parts are equal, the string with more parts counts as newer, so "1.2.0"
        // beats "1.2".
        if (result == VersionComparison.ALLMATCH) {
            final int compareFormatResult = Integer.signum(v1List.length - v2List.length);
            if (compareFormatResult == 1) {
                result = VersionComparison.NEWER_VERSION1;
            } else if (compareFormatResult == -1) {
                result = VersionComparison.NEWER_VERSION2;
            }
        }
        return result;
    }

    /** Extract app version. */
    public static String getAppVersionName(final Context context) {
        try {
            if (cachedVersionName == null) {
                final String packageName = context.getPackageName();
                cachedVersionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            }
            return cachedVersionName;
        } catch (final Exception e) {
            return "";
        }
    }

    /** Result of comparing two version strings. */
    public enum VersionComparison {
        ALLMATCH, NEWER_VERSION1, NEWER_VERSION2, ARG_EINVAL
    }
}
