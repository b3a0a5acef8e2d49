/*
 * Stand-in for part of the point-card SDK (not served by any registry): the end of RPCInitActivity's
 * "registration check failed" dialog.
 */
package core;

import android.app.Activity;
import android.content.DialogInterface;

/** The dialog closed: the SDK's screens end. */
public final class RegistrationFailedDialogListener implements DialogInterface.OnDismissListener {
    private final Activity activity;

    public RegistrationFailedDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
