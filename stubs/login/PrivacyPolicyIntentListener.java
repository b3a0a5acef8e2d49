/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. The privacy policy link of the password login.
 */
package login;

import android.app.Activity;
import android.content.Intent;

/** The privacy policy link: opens the page the screen's start intent names (ppIntent). */
public final class PrivacyPolicyIntentListener extends IntentExtraListener {
    public PrivacyPolicyIntentListener(Activity activity, Intent startIntent) {
        super(activity, startIntent, "ppIntent");
    }
}
