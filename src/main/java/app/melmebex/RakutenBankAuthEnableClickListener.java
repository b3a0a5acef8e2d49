/*
 * Tap handler on the initial setting bank auth screen: once the shared double-tap guard lets the
 * tap through, it calls the screen class's static startAuth with true. Exceptions in the guarded
 * block are reported through ErrorReporter.
 */
package app.melmebex;

import android.view.View;

import app.autocharge3.SdkInitializer;
import util.ClickGuard;
import app.aspect.DoubleTapAspect;
import app.crash.ErrorReporter;
import jp.belvevio.edyapp.android.view.melmebex.InitialSettingRakutenBankAuth;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class RakutenBankAuthEnableClickListener implements View.OnClickListener {
    /**
     * Built once when the class loads and handed to SdkInitializer with this listener and the
     * view.
     */
    public static final Invocation.InvocationTarget joinPoint;

    public final InitialSettingRakutenBankAuth screen;

    static {
        reflect.signature.SignatureFactory factory = new reflect.signature.SignatureFactory(RakutenBankAuthEnableClickListener.class, "InitialSettingRakutenBankAuth.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.melmebex.InitialSettingRakutenBankAuth$1", "android.view.View", "v", "void"));
    }

    public RakutenBankAuthEnableClickListener(InitialSettingRakutenBankAuth initialSettingRakutenBankAuth) {
        this.screen = initialSettingRakutenBankAuth;
    }

    @Override
    public final void onClick(View view) {
        // Outside the try, so a failure here is not reported below.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            // The guard time is shared with every other guarded listener, including the disable
            // listener for this screen.
            if (ClickGuard.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                // The true argument is the only difference from the disable listener, which passes
                // false.
                InitialSettingRakutenBankAuth.startAuth(this.screen, true);
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // clock moved backwards; rebase the last tap time
            if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                // Example: stored 10000, clock 9000, so the stored time becomes 8500.
                DoubleTapAspect.lastClickTime = currentTimeMillis - 500;
            }
        } catch (Throwable th) {
            // Reported and swallowed; a failed tap leaves the screen unchanged.
            ErrorReporter.getInstance().report(th);
        }
    }
}
