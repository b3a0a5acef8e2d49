/*
 * Rationale callback in the notification permission flow for the info-confirm screen. Both
 * outcomes make the same refreshUserAuthorization call on the screen's view model, and that view
 * model decides what follows.
 */
package app.charge.listeners;

import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirm;
import app.push.NotificationPermissionDialogs;

public final class ChargeConfigInfoConfirmCallback implements NotificationPermissionDialogs.RationaleListener {

    public final ChargeConfigInfoConfirm confirm;

    public ChargeConfigInfoConfirmCallback(ChargeConfigInfoConfirm confirm) {
        this.confirm = confirm;
    }

    @Override
    public final void onGranted() {
        this.confirm.viewModel.refreshUserAuthorization();
    }

    @Override
    public final void onDenied() {
        this.confirm.viewModel.refreshUserAuthorization();
    }
}
