/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. The member select's "another member ID" link.
 */
package login;

import android.view.View;

import jp.co.valvilio.sdtd.user.ui.SsoLoginActivity;

/** Opens the password login with no member ID filled in. */
public final class OtherAccountListener implements View.OnClickListener {
    private final SsoLoginActivity activity;

    public OtherAccountListener(SsoLoginActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startPasswordLogin("", true);
    }
}
