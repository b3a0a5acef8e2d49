package hf;

import app.push.NotificationPermissionDialogs;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirmNew;

/**
 * The card confirmation after the return from the notification settings: allowed or not, the member's sign-in and the setting go on
 * (the flow of the register button's permission step).
 */
public final class SettingsResultCallback implements NotificationPermissionDialogs.PermissionResultListener {
    private final ChargeConfigInfoConfirmNew screen;

    public SettingsResultCallback(ChargeConfigInfoConfirmNew screen) {
        this.screen = screen;
    }

    @Override
    public void onGranted() {
        screen.authenticate(screen.selectedCard != null && screen.selectedCard.isFirstAuthInfo());
    }

    @Override
    public void onDenied() {
        screen.authenticate(screen.selectedCard != null && screen.selectedCard.isFirstAuthInfo());
    }
}
