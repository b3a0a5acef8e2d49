/*
 * Handles a tap on the card selection screen's info control by opening a URL taken from a string
 * resource through UrlLauncher's dialog-based opener, passing null as its third argument. The
 * shared last-click time in DoubleTapAspect drops taps that come too soon. Any failure while
 * opening is recorded through ErrorReporter rather than thrown.
 */
package app.charge.listeners;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigSelectCard;
import reflect.signature.Invocation.InvocationTarget;
import reflect.signature.SignatureFactory;

public final class SelectCardInfoListener implements View.OnClickListener {
    public static final InvocationTarget clickTrace;

    static {
        SignatureFactory factory = new SignatureFactory(SelectCardInfoListener.class, "ChargeConfigSelectCard.java");
        clickTrace = factory.makeInvocationTarget(factory.makeMethodSignature("1", "onClick", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigSelectCard$1", "android.view.View", "view", "void"));
    }

    public final ChargeConfigSelectCard screen;

    public SelectCardInfoListener(ChargeConfigSelectCard screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(SelectCardInfoListener.clickTrace, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                // The string is read from the screen's resources at tap time, so it follows the
                // screen's current configuration, such as its locale.
                UrlLauncher.openUrlWithDialog(this.screen, this.screen.getString(2131755171), null);
            } else {
                long time = System.currentTimeMillis();
                // The clock went back: move the last click time behind now
                if (time < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = time - 500;
                }
            }
        } catch (Throwable th) {
            ErrorReporter.getInstance().recordException(th);
        }
    }
}
