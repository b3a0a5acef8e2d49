/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. The register button of the password login.
 */
package login;

import android.app.Activity;
import android.content.Intent;

/** The register button: opens the member registration page the screen's start intent names (registrationIntent). */
public final class RegisterListener extends IntentExtraListener {
    public RegisterListener(Activity activity, Intent startIntent, int kind) {
        super(activity, startIntent, "registrationIntent");
    }
}
