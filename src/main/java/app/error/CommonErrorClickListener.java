/*
 * Sends the user from a CommonError screen to the top page and finishes that screen when its view
 * is clicked. The action runs only when ViewHelpers.hasElapsed accepts
 * DoubleTapAspect.lastClickTime. Every listener in this package reads and writes that static
 * field, so an accepted click here also affects the next click on any of those screens.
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

import jp.belvevio.edyapp.android.common.error.CommonError;
import jp.belvevio.edyapp.android.view.top.TopPage;

public final class CommonErrorClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final CommonError error;

    static {
        // The join point is built once per class and shared by every instance. It names an
        // onClick(View v) returning void on an inner class of CommonError.
        SignatureFactory factory = new SignatureFactory(CommonErrorClickListener.class, "CommonError.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.common.error.CommonError$1", "android.view.View", "v", "void"));
    }

    public CommonErrorClickListener(CommonError commonError) {
        this.error = commonError;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, v));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                Activity activity = this.error;
                Invocation.InvocationTarget screenJoinPoint = joinPoint;
                TopPage.launch(activity, new TopPageParams.TopPageTransition(), false);
                // finish() follows the launch, so the error screen does not stay behind the top
                // page once the top page has been started.
                activity.finish();
                return;
            }
            long currentTime = System.currentTimeMillis();
            if (currentTime < DoubleTapAspect.lastClickTime) {
                DoubleTapAspect.lastClickTime = currentTime - 500;
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().record(t);
        }
    }
}
