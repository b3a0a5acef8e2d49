/*
 * Handles the outcome of the rationale dialog for NotificationSetting. On grant, a pending
 * SOROSORO mode turns the charge notification on, and any other pending mode, including null,
 * turns push permission on. On denial, the push switch is unchecked.
 */
package app.settings.ui;

import app.push.NotificationPermissionDialogs;

import jp.belvevio.edyapp.android.view.setting.NotificationSetting;

public final class ReminderDialogListener implements NotificationPermissionDialogs.RationaleListener {

    public final NotificationSetting setting;

    public ReminderDialogListener(NotificationSetting notificationSetting) {
        this.setting = notificationSetting;
    }

    @Override
    public final void onGranted() {
        NotificationSetting notificationSetting = this.setting;
        if (notificationSetting.pendingMode == NotificationSetting.ChargeNotificationMode.SOROSORO) {
            notificationSetting.applyChargeNotification(true);
        } else {
            notificationSetting.setPushPermission(true);
        }
    }

    @Override
    public final void onDenied() {
        NotificationSetting.uncheckPushSwitch(this.setting);
    }
}
