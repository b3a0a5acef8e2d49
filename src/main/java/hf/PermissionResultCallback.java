package hf;

import app.push.NotificationPermissionDialogs;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirmNew;

/**
 * The card confirmation after the notification permission asked for (its answer): allowed or not, the member's sign-in and the setting go on
 * (the flow of the register button's permission step).
 */
public final class PermissionResultCallback implements NotificationPermissionDialogs.RationaleListener {
    private final ChargeConfigInfoConfirmNew screen;

    public PermissionResultCallback(ChargeConfigInfoConfirmNew screen) {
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
