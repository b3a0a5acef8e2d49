/*
 * Dialog button handler that asks for the POST_NOTIFICATIONS runtime permission through the
 * auto-charge settings screen's resultLauncher.
 */
package app.autocharge2;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogButtonClickListener;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting;

public final class NotificationPermissionListener implements SerializableDialogButtonClickListener {
    @Override  // SerializableDialogButtonClickListener
    public final void onButtonClick(FragmentActivity fragment, DialogInterface dialog, int which) {
        // The host must be that settings screen; any other FragmentActivity makes this cast throw
        // ClassCastException.
        AutoChargeSetting setting = (AutoChargeSetting)fragment;
        setting.resultLauncher.launch("android.permission.POST_NOTIFICATIONS");
    }
}
