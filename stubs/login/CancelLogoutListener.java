/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. The logout screen's cancel button.
 */
package login;

import android.app.Activity;
import android.content.DialogInterface;

/** Ends the logout screen without logging out. */
public final class CancelLogoutListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    public CancelLogoutListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
