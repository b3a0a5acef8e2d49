/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. The member select's login button.
 */
package login;

import android.view.View;

import jp.co.valvilio.sdtd.user.ui.SsoLoginActivity;

/**
 * Signs in as the member offered: with the password Smart Lock keeps for the member, or on the password login
 * with the member's ID filled in.
 */
public final class LoginListener implements View.OnClickListener {
    private final SsoLoginActivity activity;

    public LoginListener(SsoLoginActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.smartLockCredential != null && activity.smartLockCredential.getPassword() != null) {
            activity.submitPassword(activity.userId, activity.smartLockCredential.getPassword());
        } else {
            activity.startPasswordLogin(activity.userId, true);
        }
    }
}
