package app.main.core.base.view.charge.config.listener;

import android.view.View;

import java.lang.ref.WeakReference;

import app.crash.ErrorReporter;
import app.main.core.base.model.charge.config.settings.ChargeModel;
import click.ClickTimer;
import fc.PasswordChargeApi;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRppRakutenIdSelect;
import util.ClickGuard;

/**
 * The login button of the member choice: authenticates the card at the online service as the member the
 * screen was opened with (its member ID and password); the result goes to OnlineAuthCallback.
 */
public class LoginClickListener implements View.OnClickListener {

    private final WeakReference<ChargeConfigRppRakutenIdSelect> screenRef;

    public LoginClickListener(ChargeConfigRppRakutenIdSelect screen) {
        screenRef = new WeakReference<>(screen);
    }

    @Override
    public void onClick(View v) {
        try {
            // ignore repeated taps in quick succession
            if (!ClickGuard.canClick(ClickTimer.lastClickTime)) {
                long now = System.currentTimeMillis();
                if (now < ClickTimer.lastClickTime) {
                    ClickTimer.lastClickTime = now - 500L;
                }
                return;
            }
            ClickTimer.lastClickTime = System.currentTimeMillis();
            ChargeConfigRppRakutenIdSelect screen = screenRef.get();
            if (screen == null || screen.isFinishing() || screen.chargeModel == null) {
                return;
            }
            ChargeModel.ChargeParams params = screen.chargeModel.params;
            PasswordChargeApi.authenticate(screen, params.getEdyNo(), params.getIdm(), params.accountId, params.accountKey,
                    new ChargeConfigRppRakutenIdSelect.OnlineAuthCallback(screen));
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(t);
        }
    }
}
