/*
 * Calls the CommonDucApiError screen's onBackPressed when this listener's view is clicked. The
 * call runs only when ViewHelpers.hasElapsed accepts the static DoubleTapAspect.lastClickTime,
 * which the sibling listeners also read and write. Before that check, each click hands
 * SdkInitializer a join point built once in the static block.
 */
package app.error;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

import android.view.View;

import jp.belvevio.edyapp.android.common.error.CommonDucApiError;

public final class BackOnClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final CommonDucApiError error;

    static {
        SignatureFactory factory = new SignatureFactory(BackOnClickListener.class, "CommonDucApiError.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.common.error.CommonDucApiError$1", "android.view.View", "v", "void"));
    }

    public BackOnClickListener(CommonDucApiError commonDucApiError) {
        this.error = commonDucApiError;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // This runs outside the try block, so an exception thrown here is not recorded by
        // ErrorReporter and propagates to the caller.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, v));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                this.error.onBackPressed();
                return;
            }
            long currentTime = System.currentTimeMillis();
            // A clock that reads earlier than the stored time pulls the stored time back to 500 ms
            // before now. For example, a stored 10,000 and a current 9,000 give 8,500.
            if (currentTime < DoubleTapAspect.lastClickTime) {
                DoubleTapAspect.lastClickTime = currentTime - 500;
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().record(t);
        }
    }
}
