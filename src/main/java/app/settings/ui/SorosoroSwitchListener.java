/*
 * Reacts to the SOROSORO charge notification switch in the same three steps as
 * OtokuSwitchListener, but a plain change goes to applyChargeNotification. A set settingChanged
 * flag is cleared and swallows this one change. Switching on under API 33 or later with
 * notification permission denied requests permission in SOROSORO mode. Otherwise the checked state
 * is applied directly.
 */
package app.settings.ui;

import android.os.Build;
import android.widget.CompoundButton;

import app.push.NotificationPermissionDialogs;

import jp.belvevio.edyapp.android.view.setting.NotificationSetting;

public final class SorosoroSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final NotificationSetting setting;

    public SorosoroSwitchListener(NotificationSetting notificationSetting) {
        this.setting = notificationSetting;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        NotificationSetting notificationSetting = this.setting;
        if (notificationSetting.settingChanged) {
            notificationSetting.settingChanged = false;
        } else if (checked && Build.VERSION.SDK_INT >= 33 && NotificationPermissionDialogs.isNotificationPermissionDenied(notificationSetting)) {
            notificationSetting.requestNotificationPermission(NotificationSetting.ChargeNotificationMode.SOROSORO);
        } else {
            notificationSetting.applyChargeNotification(checked);
        }
    }
}
