/*
 * Closes the auto-charge completion screen through its onBackPressed when the back control is
 * clicked, throttled by the click time shared in DoubleTapAspect.lastClickTime. Each click first
 * passes SdkInitializer.initialize an invocation of the static join point with this listener and
 * the view, and any Throwable thrown after that is sent to ErrorReporter.
 */
package app.autocharge2;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSettingComplete;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class AutoChargeCompleteBackListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;

    static {
        SignatureFactory factory = new SignatureFactory(AutoChargeCompleteBackListener.class, "AutoChargeSettingComplete.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.autocharge.AutoChargeSettingComplete$1", "android.view.View", "v", "void"));
    }

    public final AutoChargeSettingComplete screen;

    public AutoChargeCompleteBackListener(AutoChargeSettingComplete screen) {
        super();
        this.screen = screen;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            if(ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                {
                    this.screen.onBackPressed();
                    return;
                }
            }
            {
                // A rejected click changes state only when the stored time lies ahead of the
                // clock: with now at 1000 and a stored 5000 it becomes 500, and any stored time at
                // or before now is left alone.
                long now = System.currentTimeMillis();
                if(now >= DoubleTapAspect.lastClickTime) {
                    return;
                }

                DoubleTapAspect.lastClickTime = now - 500L;
            }

        }
        catch(Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }
}
