package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.charge.NfcUtils;
import app.crash.ErrorReporter;

/** Activity helpers of the screens: whether one is gone, and opening an address outside the app. */
public final class ActivityUtil {

    private ActivityUtil() {
    }

    /** The activity is null, finishing or destroyed: nothing may be shown on it. */
    public static boolean isInvalid(Activity activity) {
        return NfcUtils.isActivityGone(activity);
    }

    /**
     * Opens the address in the phone's browser (or the app that handles it), with the start
     * options, or none. A phone without such an app reports the failure and stays on the screen.
     */
    public static void open(Activity activity, String url, Bundle options) {
        if (isInvalid(activity) || url == null || url.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivity(intent, options);
        } catch (ActivityNotFoundException e) {
            ErrorReporter.getInstance().report(e);
        }
    }
}
