/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. Shows the member whose password the verification screen asks.
 */
package o9;

import android.view.View;

import java.lang.ref.WeakReference;

import credentials.UserIdLookupTask;
import jp.co.valvilio.sdtd.user.ui.VerificationActivity;

/** Shows the member's name on the verification screen once looked up, with the password field. */
public final class UserIdResultHandler implements UserIdLookupTask.Callback {
    private final WeakReference<VerificationActivity> activityRef;

    public UserIdResultHandler(VerificationActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onUserName(String userId, String name) {
        VerificationActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.userIdTask = null;
        activity.hideProgress();
        activity.nameView.setText(name);
        activity.scrollView.setVisibility(View.VISIBLE);
    }
}
