/*
 * Handles a tap on the card selection screen that opens a web address. After the shared debounce
 * check, it reads a string resource from the screen and calls UrlLauncher.openUrlWithDialog with
 * it and a null third argument. Each tap first gives SdkInitializer an invocation from
 * ON_CLICK_TARGET, and the guarded part reports any Throwable to ErrorReporter.
 */
package app.charge.listeners;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigSelectCard;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import app.crash.ErrorReporter;

public final class ChargeSelectCardClickListener implements View.OnClickListener {

    public static final Invocation.InvocationTarget ON_CLICK_TARGET;

    public final ChargeConfigSelectCard card;

    static {
        SignatureFactory factory = new SignatureFactory(ChargeSelectCardClickListener.class, "ChargeConfigSelectCard.java");
        ON_CLICK_TARGET = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigSelectCard$2", "android.view.View", "view", "void"));
    }

    public ChargeSelectCardClickListener(ChargeConfigSelectCard card) {
        this.card = card;
    }

    @Override
    public final void onClick(View _view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(ON_CLICK_TARGET, this, this, _view));
        try {
            // Ignore repeated taps within the debounce interval
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                // The screen field is both the launching context and the source of the resource
                // string, so the address follows the screen's current resources.
                UrlLauncher.openUrlWithDialog(card, this.card.getString(2131755190), null);
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // If the stored time is ahead of the clock, for example 7000 against 6000, it
                    // is set to 5500.
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }
        } catch (Throwable exception) {
            // Failures here are reported only; the tap has no visible effect.
            ErrorReporter.getInstance().report(exception);
        }
    }
}
