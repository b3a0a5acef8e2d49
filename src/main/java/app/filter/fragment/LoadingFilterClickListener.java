/*
 * Click handler for the loading overlay's root view. Its only work is to record or rebase the
 * click time held in the static DoubleTapAspect.lastClickTime, a field that every click listener
 * in this package reads and writes. Before that body runs, each click builds an Invocation from
 * the static descriptor and hands it to SdkInitializer.initialize. Any Throwable from the body
 * goes to ErrorReporter instead of propagating.
 */
package app.filter.fragment;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;

import android.view.View;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class LoadingFilterClickListener
implements View.OnClickListener {
    /**
     * Built once when the class loads and reused for every click.
     */
    public static final Invocation.InvocationTarget joinPoint;

    static {
        SignatureFactory factory = new SignatureFactory(LoadingFilterClickListener.class, "LoadingFilterFragment.java");
        Invocation.InvocationTarget target = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.common.fragment.LoadingFilterFragment$1", "android.view.View", "v", "void"));
        joinPoint = target;
    }

    @Override
    public final void onClick(View view) {
        Invocation invocation = SignatureFactory.createInvocationWithArg(joinPoint, this, this, view);
        SdkInitializer.initialize(invocation);
        try {
            // When hasElapsed accepts the stored time, the click is taken and the time resets to
            // now. A quick repeat on any listener sharing this field then falls into the else
            // branch.
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
            } else {
                // the clock moved backwards: rebase the last click time
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                    // Example: stored 5000 and now 1000 gives 500, so the stored time no longer
                    // lies ahead of the clock.
                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                }
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.getInstance().report(throwable);
        }
    }
}
