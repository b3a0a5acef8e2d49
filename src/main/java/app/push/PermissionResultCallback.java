/*
 * Callback for registerPermissionLauncher. It ignores the returned ActivityResult and rechecks the
 * permission on the stored activity.
 */
package app.push;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentActivity;

public final class PermissionResultCallback implements ActivityResultCallback<ActivityResult> {
    final public NotificationPermissionDialogs.PermissionResultListener listener;
    final public FragmentActivity activity;

    public PermissionResultCallback(FragmentActivity activity, NotificationPermissionDialogs.PermissionResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        // Rechecking the real permission state means a user who granted it in the opened activity
        // gets onGranted whatever result code came back.
        if (!NotificationPermissionDialogs.isNotificationPermissionDenied(activity)) {
            listener.onGranted();
        } else {
            listener.onDenied();
        }
    }
}
