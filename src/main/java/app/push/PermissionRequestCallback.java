/*
 * Adapts the Boolean result of the RequestPermission contract to a RationaleListener: true calls
 * onGranted and false calls onDenied.
 */
package app.push;

import androidx.activity.result.ActivityResultCallback;

public final class PermissionRequestCallback implements ActivityResultCallback<Boolean> {
    public final NotificationPermissionDialogs.RationaleListener listener;

    public PermissionRequestCallback(NotificationPermissionDialogs.RationaleListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onActivityResult(Boolean result) {
        // Auto-unboxing: a null result would throw a NullPointerException here.
        if (result) {
            listener.onGranted();
        } else {
            listener.onDenied();
        }
    }
}
