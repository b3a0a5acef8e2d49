/*
 * Handles a tap on the bank account button of SelectChargeMethodNew by passing BANK_CHARGE to
 * handleChargeMethod. The tap only gets through when the double-tap guard allows it. The
 * last-click time lives in DoubleTapAspect, so this tap and every other guarded tap share it.
 */
package hf;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.crash.ErrorReporter;
import payment.model.ChargeSetting;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethodNew;

/**
 * The bank account button (SelectChargeMethodNew), behind the app-wide double-tap guard.
 */
public final class BankClickListener implements View.OnClickListener {

    public final SelectChargeMethodNew screen;

    public BankClickListener(SelectChargeMethodNew screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        try {
            if (DoubleTapAspect.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // The time is stamped before the handler runs, so a second tap while the charge
                // method is handled is rejected.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                SelectChargeMethodNew.handleChargeMethod(screen, ChargeSetting.BANK_CHARGE);
            } else if (System.currentTimeMillis() < DoubleTapAspect.lastClickTime) {
                // the clock went back: keep the stored time behind now
                DoubleTapAspect.lastClickTime = System.currentTimeMillis() - 500;
            }
        } catch (Throwable exception) {
            // Errors are reported and swallowed, so the tap never crashes the screen.
            ErrorReporter.getInstance().report(exception);
        }
    }
}
