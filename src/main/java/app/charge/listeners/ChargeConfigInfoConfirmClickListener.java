/*
 * Handles a tap on the info-confirm screen that opens a web address. After the shared debounce
 * check, it reads a string resource from the screen and passes it to UrlLauncher.openUrlWithDialog
 * with a null third argument. Each tap first gives SdkInitializer an invocation built from
 * ON_CLICK_TARGET, and any Throwable in the guarded part is reported to ErrorReporter.
 */
package app.charge.listeners;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirm;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import app.crash.ErrorReporter;

public final class ChargeConfigInfoConfirmClickListener implements View.OnClickListener {

    public static final Invocation.InvocationTarget ON_CLICK_TARGET;

    public final ChargeConfigInfoConfirm confirm;

    static {
        SignatureFactory factory = new SignatureFactory(ChargeConfigInfoConfirmClickListener.class, "ChargeConfigInfoConfirm.java");
        ON_CLICK_TARGET = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirm$1", "android.view.View", "view", "void"));
    }

    public ChargeConfigInfoConfirmClickListener(ChargeConfigInfoConfirm confirm) {
        this.confirm = confirm;
    }

    @Override
    public final void onClick(View _view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(ON_CLICK_TARGET, this, this, _view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                ChargeConfigInfoConfirm this_ = this.confirm;
                // The address is read from the screen's string resources at tap time, so changing
                // the link means changing that resource, not this class.
                UrlLauncher.openUrlWithDialog(this_, this_.getString(2131755171), null);
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // When the clock has moved back, for example stored 9000 and now 8000, the
                    // stored value becomes 7500 so it lies behind the clock.
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }
        } catch (Throwable exception) {
            ErrorReporter.getInstance().report(exception);
        }
    }
}
