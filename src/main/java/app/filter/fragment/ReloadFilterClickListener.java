/*
 * Click handler set on the reload overlay's root view by WebViewReloadFilterFragment.onCreateView.
 * It only updates the shared DoubleTapAspect.lastClickTime, which also gates the other listeners
 * in this package. Each click first passes an Invocation built from the static descriptor to
 * SdkInitializer.initialize. A Throwable thrown inside the try is reported through ErrorReporter
 * rather than rethrown.
 */
package app.filter.fragment;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;

import android.view.View;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class ReloadFilterClickListener
implements View.OnClickListener {
    /**
     * Created once in the static block and shared by every click on any instance.
     */
    public static final Invocation.InvocationTarget joinPoint;

    static {
        SignatureFactory factory = new SignatureFactory(ReloadFilterClickListener.class, "WebViewReloadFilterFragment.java");
        Invocation.InvocationTarget target = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.common.fragment.WebViewReloadFilterFragment$1", "android.view.View", "v", "void"));
        joinPoint = target;
    }

    @Override
    public final void onClick(View view) {
        Invocation invocation = SignatureFactory.createInvocationWithArg(joinPoint, this, this, view);
        SdkInitializer.initialize(invocation);
        try {
            // A click accepted by hasElapsed stamps the current time. Within the gate's window,
            // later clicks on any listener using this field take the else branch.
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
            } else {
                // the clock moved backwards: rebase the last click time
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                    // Example: stored 9000 and now 2000 gives 1500, pulling the stored time back
                    // behind the current clock.
                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                }
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.getInstance().report(throwable);
        }
    }
}
