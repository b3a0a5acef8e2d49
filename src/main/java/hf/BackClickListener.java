package hf;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.crash.ErrorReporter;

import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethodNew;

/**
 * The back button closes the screen (SelectChargeMethodNew), behind the app-wide double-tap guard.
 */
public final class BackClickListener implements View.OnClickListener {

    public final SelectChargeMethodNew screen;

    public BackClickListener(SelectChargeMethodNew screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        try {
            if (DoubleTapAspect.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                screen.finish();
            } else if (System.currentTimeMillis() < DoubleTapAspect.lastClickTime) {
                // the clock went back: keep the stored time behind now
                DoubleTapAspect.lastClickTime = System.currentTimeMillis() - 500;
            }
        } catch (Throwable exception) {
            ErrorReporter.getInstance().report(exception);
        }
    }
}
