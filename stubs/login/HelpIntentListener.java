/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. The help link of the password login.
 */
package login;

import android.app.Activity;
import android.content.Intent;

/** The help link: opens the page the screen's start intent names (helpIntent). */
public final class HelpIntentListener extends IntentExtraListener {
    public HelpIntentListener(Activity activity, Intent startIntent) {
        super(activity, startIntent, "helpIntent");
    }
}
