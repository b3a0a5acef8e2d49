/*
 * Click handler that logs each click and passes the same shared DoubleTapAspect.lastClickTime gate
 * as the other charge listeners, but has no action of its own. After stamping the click time it
 * leaves through the catch, so ErrorReporter receives the exception for every click that gets past
 * the gate. Unlike the other listeners it keeps no fragment.
 */
package app.charge.dialog;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import app.trace.ClickLogger;

import android.view.View;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class ChargeInputCrashClick implements View.OnClickListener {

    public static final Invocation.InvocationTarget clickJoinPoint;
    
    static {
        SignatureFactory factory = new SignatureFactory(ChargeInputCrashClick.class, "ChargeInputFragment.java");
        clickJoinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment$10", "android.view.View", "v", "void"));
    }
    
    @Override
    public void onClick(View view) {
        Invocation joinPoint = SignatureFactory.createInvocationWithArg(clickJoinPoint, this, this, view);
        ClickLogger.log(joinPoint);
        try {
            // A rejected click returns early, after first pulling back a stamp that lies ahead of
            // the clock to now minus 500 ms.
            if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                    return;
                }
                return;
            }
            // The stamp is written before the throw, so the reported click still counts as the
            // latest accepted one.
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();
            // raises a NullPointerException that is reported below
            throw null;
        } catch (Throwable th) {
            ErrorReporter.getInstance().report(th);
        }
    }

}
