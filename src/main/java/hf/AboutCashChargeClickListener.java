package hf;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.crash.ErrorReporter;
import app.charge.UrlLauncher;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethodNew;

/**
 * The "about cash charge" link opens its page (SelectChargeMethodNew), behind the app-wide double-tap guard.
 */
public final class AboutCashChargeClickListener implements View.OnClickListener {

    public final SelectChargeMethodNew screen;

    public AboutCashChargeClickListener(SelectChargeMethodNew screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        try {
            if (DoubleTapAspect.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                UrlLauncher.openUrlWithDialog(screen, screen.getString(2131756519), null);
            } else if (System.currentTimeMillis() < DoubleTapAspect.lastClickTime) {
                // the clock went back: keep the stored time behind now
                DoubleTapAspect.lastClickTime = System.currentTimeMillis() - 500;
            }
        } catch (Throwable exception) {
            ErrorReporter.getInstance().report(exception);
        }
    }
}
