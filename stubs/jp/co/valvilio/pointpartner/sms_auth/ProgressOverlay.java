/*
 * Stand-in for part of the SMS-check SDK behind jp.co.valvilio.pointpartner.sms_auth (not served by any registry):
 * only the members its screen and requests call. The screen's progress indicator.
 */
package jp.co.valvilio.pointpartner.sms_auth;

import android.app.Activity;

import base.BaseActivity;

/** Shows or hides the screen's progress (the app's base screen draws it). */
public final class ProgressOverlay {
    private ProgressOverlay() {
    }

    public static void setProgressVisible(Activity activity, boolean visible) {
        if (visible) {
            ((BaseActivity) activity).showProgress();
        } else {
            ((BaseActivity) activity).hideProgress();
        }
    }
}
