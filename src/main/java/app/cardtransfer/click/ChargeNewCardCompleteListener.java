/*
 * Click handler for the charge-new-card completion screen. It drops repeat taps using a click time
 * shared through DoubleTapAspect, then opens the top page with a TopPageTransition and finishes
 * the screen. Throwables raised inside the handler are sent to ErrorReporter instead of being
 * rethrown.
 */
package app.cardtransfer.click;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import toppage.TopPageParams;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtChargeNewCardComplete;
import jp.belvevio.edyapp.android.view.top.TopPage;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class ChargeNewCardCompleteListener implements View.OnClickListener {
    /**
     * Describes onClick(View) of the screen's first inner listener; it is built once in the static
     * block and handed to SdkInitializer on each click.
     */
    public static final Invocation.InvocationTarget JOIN_POINT;

    static {
        SignatureFactory factory = new SignatureFactory(ChargeNewCardCompleteListener.class, "CbtChargeNewCardComplete.java");
        Invocation.InvocationTarget joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtChargeNewCardComplete$1", "android.view.View", "v", "void"));
        JOIN_POINT = joinPoint;
    }

    public final CbtChargeNewCardComplete activity;

    public ChargeNewCardCompleteListener(CbtChargeNewCardComplete activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // This runs before the try block, so a failure here is not caught by the reporter below.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(JOIN_POINT, this, this, v));
        try {
            if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // Tap ignored; pull the stored time back if the clock went backwards.
                long lastClick = System.currentTimeMillis();
                if (lastClick < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = lastClick - 500;
                    return;
                }
                return;
            }
            // The shared time is stored only for accepted taps, so a burst is measured from its
            // first accepted tap; because the field is static, it also holds off taps on every
            // other listener that reads it.
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();

            TopPage.launch(activity, new TopPageParams.TopPageTransition(), false);
            // Finishing after the launch takes this screen off the back stack, so Back from the
            // top page does not come here.
            activity.finish();
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }
}
