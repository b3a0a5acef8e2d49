/*
 * Opens the POSAC settings menu when its entry on the card-function screen is tapped, after the
 * same double-tap check used by other listeners. An accepted tap logs an analytics event and then
 * starts PosacSettingMenu. Taps inside the guard interval do nothing. The click state lives in the
 * shared DoubleTapAspect.lastClickTime.
 */
package app.click.topmenu;

import android.content.Intent;
import android.view.View;

import app.analytics.params.Analytics;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import aspect.ClickAspect;
import app.crash.ErrorReporter;
import jp.belvevio.edyapp.android.view.posac.PosacSettingMenu;
import jp.belvevio.edyapp.android.view.top.RakutenCardFunction;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class RakutenCardPosacClickListener implements View.OnClickListener {
    public final RakutenCardFunction activity;

    public RakutenCardPosacClickListener(RakutenCardFunction activity) {
        this.activity = activity;
    }

    /**
     * Assigned in the static block at the end of the class. Class initialization finishes before
     * any onClick can run.
     */
    public static final Invocation.InvocationTarget onClickSignature;

    @Override
    public final void onClick(View v) {
        // ClickAspect.beforeClick receives every tap, including the ones the guard then drops.
        ClickAspect.beforeClick(
                SignatureFactory.createInvocationWithArg(onClickSignature, this, this,
                        v
                )
        );
        try {
            // Ignore repeated taps inside the guard interval
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();

                Analytics.logEvent("[Android_app]rakutencard_func", "rakutencard_func_posac");
                // Uses startActivity, so no result is returned to activity.
                activity.startActivity(new Intent(activity, PosacSettingMenu.class));
            } else {
                long now = System.currentTimeMillis();
                // Clock moved backwards: move the last tap time behind it
                if (now < DoubleTapAspect.lastClickTime) {
                    // For example, if the last tap was 10000 and now is 9000, the stored time
                    // becomes 8500.
                    DoubleTapAspect.lastClickTime = now - 500L;
                }
            }
        } catch (Throwable e) {
            // Any throwable is reported and not rethrown to the view.
            ErrorReporter.getInstance().report(e);
        }
    }

    static {
        SignatureFactory factory = new SignatureFactory(RakutenCardPosacClickListener.class, "RakutenCardFunction.java");
        onClickSignature = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.top.RakutenCardFunction$2", "android.view.View", "v", "void"));
    }
}
