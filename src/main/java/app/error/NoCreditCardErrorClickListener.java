/*
 * Moves the user from a NoCreditCardExistError screen to the top page and finishes that screen
 * when this listener's view is clicked. Each click first passes the static join point, the
 * listener and the view to SdkInitializer. The step then runs only if ViewHelpers.hasElapsed
 * accepts the shared DoubleTapAspect.lastClickTime, and any Throwable from it is recorded by
 * ErrorReporter.
 */
package app.error;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import toppage.TopPageParams;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

import android.app.Activity;
import android.view.View;

import jp.belvevio.edyapp.android.common.error.NoCreditCardExistError;
import jp.belvevio.edyapp.android.view.top.TopPage;

public final class NoCreditCardErrorClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    /**
     * The error screen serves as the Activity for both the launch and the finish.
     */
    public final NoCreditCardExistError error;

    static {
        SignatureFactory factory = new SignatureFactory(NoCreditCardErrorClickListener.class, "NoCreditCardExistError.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.common.error.NoCreditCardExistError$1", "android.view.View", "v", "void"));
    }

    public NoCreditCardErrorClickListener(NoCreditCardExistError noCreditCardExistError) {
        this.error = noCreditCardExistError;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, v));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // The time is set before the launch, so the stamp stays even if TopPage.launch
                // throws.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                Activity activity = this.error;
                Invocation.InvocationTarget screenJoinPoint = NoCreditCardExistError.joinPoint;
                TopPage.launch(activity, new TopPageParams.TopPageTransition(), false);
                activity.finish();
                return;
            }
            long currentTime = System.currentTimeMillis();
            if (currentTime < DoubleTapAspect.lastClickTime) {
                // In the clock-behind case, a stored 20,000 and a current 19,000 make the stored
                // time 18,500.
                DoubleTapAspect.lastClickTime = currentTime - 500;
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().record(t);
        }
    }
}
