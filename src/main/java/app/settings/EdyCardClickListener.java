/*
 * Forwards a tap on a view owned by an EdyCardFragment to that fragment's
 * mListener.onGroupAction(). Taps are throttled through the static DoubleTapAspect.lastClickTime,
 * which the other click listeners here also read and write. Each tap first hands an invocation
 * record built from joinPoint to SdkInitializer, then runs the throttled part inside a try block
 * whose failures go to ErrorReporter.
 */
package app.settings;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class EdyCardClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final EdyCardFragment fragment;

    static {
        SignatureFactory factory = new SignatureFactory(EdyCardClickListener.class, "EdyCardFragment.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.top.fragment.EdyCardFragment$8", "android.view.View", "v", "void"));
    }

    public EdyCardClickListener(EdyCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // This call sits outside the try block, so an exception thrown while building the
        // invocation or inside initialize is not reported by ErrorReporter.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, v));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // The time is stamped before the action, so the next tap on any listener sharing
                // this field is measured from this one.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                // mListener is read at tap time; if it is null, the NullPointerException is caught
                // and reported below.
                this.fragment.mListener.onGroupAction();
            } else {
                long now = System.currentTimeMillis();
                // clock moved backwards: let the next tap through
                if (now < DoubleTapAspect.lastClickTime) {
                    // For example, a stored time of 10,000 with a current time of 9,000 resets the
                    // stored time to 8,500.
                    DoubleTapAspect.lastClickTime = now - 500L;
                }
            }
        } catch (Throwable th) {
            ErrorReporter.getInstance().report(th);
        }
    }
}
