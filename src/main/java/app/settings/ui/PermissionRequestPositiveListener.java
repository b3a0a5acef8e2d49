/*
 * Positive button handler that casts the host to NotificationSetting and launches its
 * chargeLauncher with the POST_NOTIFICATIONS permission name as input. The dialog and button
 * arguments are not used, and a host of another type throws ClassCastException.
 */
package app.settings.ui;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogButtonClickListener;

import jp.belvevio.edyapp.android.view.setting.NotificationSetting;

public final class PermissionRequestPositiveListener implements SerializableDialogButtonClickListener {

    @Override
    public final void onButtonClick(FragmentActivity targetFragment, DialogInterface dialog, int button) {
        NotificationSetting notificationSetting = (NotificationSetting) targetFragment;
        notificationSetting.chargeLauncher.launch("android.permission.POST_NOTIFICATIONS");
    }
}
