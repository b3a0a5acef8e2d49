/*
 * Answers the notification permission dialog for the auto-charge settings screen: granted and
 * denied both end in the same call to chargeByType, so charging continues whatever the user
 * chooses.
 */
package app.autocharge2;

import app.push.NotificationPermissionDialogs;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting;
import reflect.signature.Invocation;

public final class AutoChargeDialogListener implements NotificationPermissionDialogs.PermissionResultListener {
    public final AutoChargeSetting setting;

    public AutoChargeDialogListener(AutoChargeSetting setting) {
        super();
        this.setting = setting;
    }

    @Override
    public final void onDenied() {
        // Reads the screen's static join point, which initialises its class
        Invocation.InvocationTarget joinPoint = AutoChargeSetting.joinPoint;
        this.setting.chargeByType();
    }

    @Override
    public final void onGranted() {
        Invocation.InvocationTarget joinPoint = AutoChargeSetting.joinPoint;
        // Identical to onDenied; the screen comes from construction, not from the callback.
        this.setting.chargeByType();
    }
}
