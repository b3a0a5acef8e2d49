/*
 * Click handler set on the root view of WebViewUncontinuableFilterFragment. Its body only records
 * or rebases the static DoubleTapAspect.lastClickTime, which it shares with every other listener
 * in the package. Before the body, an Invocation built from the static descriptor is passed to
 * SdkInitializer.initialize. Anything thrown inside the try is caught and sent to ErrorReporter.
 */
package app.filter.fragment;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;

import android.view.View;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class UncontinuableFilterClickListener
implements View.OnClickListener {
    /**
     * Assigned once in the static initializer and never changed.
     */
    public static final Invocation.InvocationTarget joinPoint;

    static {
        SignatureFactory factory = new SignatureFactory(UncontinuableFilterClickListener.class, "WebViewUncontinuableFilterFragment.java");
        Invocation.InvocationTarget target = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.common.fragment.WebViewUncontinuableFilterFragment$1", "android.view.View", "v", "void"));
        joinPoint = target;
    }

    @Override
    public final void onClick(View view) {
        Invocation invocation = SignatureFactory.createInvocationWithArg(joinPoint, this, this, view);
        SdkInitializer.initialize(invocation);
        try {
            // An accepted click stamps now. Any listener that reads this field before the gate
            // passes again takes the else branch.
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
            } else {
                // the clock moved backwards: rebase the last click time
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                    // Example: stored 7000 and now 3000 gives 2500, so the stored time sits behind
                    // the clock again.
                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                }
            }
        } catch (Throwable throwable) {
            ErrorReporter.getInstance().report(throwable);
        }
    }
}
