/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. Opens the pages a sign-in screen links to.
 */
package o9;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/** Opens the page an intent of the sign-in screens names (help, privacy policy, password reset). */
public final class IntentHelper {
    private IntentHelper() {
    }

    public static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app on the device opens this page
        }
    }
}
