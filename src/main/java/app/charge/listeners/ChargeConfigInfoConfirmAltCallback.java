/*
 * Receives the result of a notification permission request for the info-confirm screen. Granted
 * and denied both call refreshUserAuthorization on the screen's view model, so the view model
 * reloads its authorization state whichever way the user answered.
 */
package app.charge.listeners;

import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirm;
import app.push.NotificationPermissionDialogs;

public final class ChargeConfigInfoConfirmAltCallback implements NotificationPermissionDialogs.PermissionResultListener {

    public final ChargeConfigInfoConfirm confirm;

    public ChargeConfigInfoConfirmAltCallback(ChargeConfigInfoConfirm confirm) {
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
