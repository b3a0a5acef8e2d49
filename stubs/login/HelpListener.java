/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. The help link of the member select.
 */
package login;

import android.app.Activity;

/** The help link of the member select: opens the page its start intent names (helpIntent). */
public final class HelpListener extends IntentExtraListener {
    public HelpListener(Activity activity, int kind) {
        super(activity, activity.getIntent(), "helpIntent");
    }
}
