package jp.belvevio.edyapp.android.common.util;

import android.content.Context;

import app.charge.NfcUtils;

/**
 * Checks on a screen that a callback arriving later (a request or chip result) still has a live
 * screen to act on.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /** True when the screen is null, finishing or destroyed (the same rule as NfcUtils.isActivityGone). */
    public static boolean isActivityGone(Context context) {
        return NfcUtils.isActivityGone(context);
    }
}
