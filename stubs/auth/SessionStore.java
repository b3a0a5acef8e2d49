/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. The SDK's session on this device: whether a member is signed in ("loggedIn") and which ("userId").
 */
package auth;

import android.content.Context;
import android.content.SharedPreferences;

/** The sign-in SDK's session on this device, kept in its own preferences. */
public final class SessionStore {
    public final SharedPreferences preferences;

    public SessionStore(Context context) {
        preferences = context.getSharedPreferences("jp.co.valvilio.sdtd.user.session", Context.MODE_PRIVATE);
    }
}
