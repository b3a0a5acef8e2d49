package jp.belvevio.app.core.view.charge.conf.listener;

import android.view.View;

import java.lang.ref.WeakReference;

import app.crash.ErrorReporter;
import click.ClickTimer;
import fc.PasswordChargeApi;
import jp.belvevio.app.core.model.view.charge.conf.RppEdyLinkageRakutenIdSelectModel;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRppEdyLinkageRakutenIdSelect;
import util.ClickGuard;

/**
 * The login button of the member choice: links the card to the online account of the member the screen
 * was opened with (its member ID and password); the result goes to SelectLinkCallback.
 */
public class LoginButtonClickListener implements View.OnClickListener {

    private final WeakReference<ChargeConfigRppEdyLinkageRakutenIdSelect> screenRef;

    public LoginButtonClickListener(ChargeConfigRppEdyLinkageRakutenIdSelect screen) {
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
            ChargeConfigRppEdyLinkageRakutenIdSelect screen = screenRef.get();
            if (screen == null || screen.isFinishing() || screen.linkageState == null) {
                return;
            }
            RppEdyLinkageRakutenIdSelectModel.TransitionParameter parameter = screen.linkageState.transitionParameter;
            PasswordChargeApi.link(screen.getApplicationContext(),
                    new ChargeConfigRppEdyLinkageRakutenIdSelect.SelectLinkCallback(screen, this),
                    parameter.getEdyNo(), parameter.getIdm(), parameter.loginId, parameter.loginPassword);
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(t);
        }
    }
}
