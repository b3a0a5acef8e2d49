/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. The login button of the password login and the privacy policy link of the member select.
 */
package login;

import android.app.Activity;
import android.view.View;

import jp.co.valvilio.sdtd.user.ui.PasswordLoginActivity;

/**
 * kind 0: the password login's login button (the typed member ID and password are signed in); kind 1: the
 * member select's privacy policy link (the page its start intent names, ppIntent).
 */
public final class ActivityListener implements View.OnClickListener {
    private final Activity activity;
    private final int kind;

    public ActivityListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            PasswordLoginActivity login = (PasswordLoginActivity) activity;
            login.userId = login.userIdInput.getText().toString();
            login.password = login.passwordInput.getText().toString();
            login.submitPassword(login.userId, login.password);
        } else {
            new IntentExtraListener(activity, activity.getIntent(), "ppIntent").onClick(v);
        }
    }
}
