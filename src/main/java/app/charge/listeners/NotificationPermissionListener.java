/*
 * Dialog button listener that requests the notification-posting runtime permission through the
 * info confirmation screen's activity result launcher, whichever button was pressed. The result
 * goes to the callback that launcher was registered with.
 */
package app.charge.listeners;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogButtonClickListener;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirm;

public final class NotificationPermissionListener implements SerializableDialogButtonClickListener {
    @Override // app.dialog2.SerializableDialogButtonClickListener
    public final void onButtonClick(FragmentActivity activity, DialogInterface dialogInterface, int which) {
        ((ChargeConfigInfoConfirm) activity).authResultLauncher.launch("android.permission.POST_NOTIFICATIONS");
    }
}
