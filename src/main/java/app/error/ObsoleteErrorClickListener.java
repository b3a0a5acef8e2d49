/*
 * Calls Start.restart from an ObsoleteError screen when this listener's view is clicked, then
 * finishes that screen. The work runs under the same DoubleTapAspect.lastClickTime guard that the
 * other listeners here share. On each click it is preceded by a call to SdkInitializer with this
 * class's join point.
 */
package app.error;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

import android.app.Activity;
import android.view.View;

import jp.belvevio.edyapp.android.common.error.ObsoleteError;
import jp.belvevio.edyapp.android.view.start.Start;

public final class ObsoleteErrorClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final ObsoleteError error;

    static {
        SignatureFactory factory = new SignatureFactory(ObsoleteErrorClickListener.class, "ObsoleteError.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.common.error.ObsoleteError$1", "android.view.View", "v", "void"));
    }

    public ObsoleteErrorClickListener(ObsoleteError obsoleteError) {
        this.error = obsoleteError;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, v));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                Activity activity = this.error;
                Invocation.InvocationTarget screenJoinPoint = ObsoleteError.joinPoint;
                // Start.restart receives the error screen first, and finish() follows so that
                // screen does not stay behind.
                Start.restart(activity);
                activity.finish();
                return;
            }
            long currentTime = System.currentTimeMillis();
            if (currentTime < DoubleTapAspect.lastClickTime) {
                DoubleTapAspect.lastClickTime = currentTime - 500;
            }
        } catch (Throwable t) {
            // Recording and swallowing here keeps an exception from Start.restart or finish() from
            // escaping the click handler.
            ErrorReporter.getInstance().record(t);
        }
    }
}
