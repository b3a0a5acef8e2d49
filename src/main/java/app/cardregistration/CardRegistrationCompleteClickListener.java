/*
 * Handles the button on the card-registration-complete screen. Each click first passes an
 * invocation record, built from the static join point, to SdkInitializer. It then asks ViewHelpers
 * whether enough time has passed since DoubleTapAspect.lastClickTime, a static stamp that the
 * other click listeners also use. An allowed click updates the stamp, opens the top page and
 * closes this screen. A blocked click only changes the stamp when the clock has gone backwards.
 * Any Throwable raised inside the handler is passed to ErrorReporter instead of reaching the
 * caller.
 */
package app.cardregistration;

import app.charge.ViewHelpers;
import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;

import android.view.View;

import jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationComplete;
import jp.belvevio.edyapp.android.view.top.TopPage;

import toppage.TopPageParams;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import app.crash.ErrorReporter;

public final class CardRegistrationCompleteClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final CardRegistrationComplete activity;

    static {
        // Built once when the class loads and reused for every click; it describes onClick with
        // its single View parameter.
        SignatureFactory factory = new SignatureFactory(CardRegistrationCompleteClickListener.class, "CardRegistrationComplete.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationComplete$2", "android.view.View", "v", "void"));
    }

    public CardRegistrationCompleteClickListener(CardRegistrationComplete activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, v));
        try {
            if (ViewHelpers.isClickAllowed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                // The top page is started before finish() so that the top page replaces this
                // screen rather than exposing the one beneath it.
                TopPage.startTopPage(activity, new TopPageParams.TopPageTransition(), false);
                activity.finish();
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                // The clock went backwards: move the last click time so later clicks are not blocked.
                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                    // Example: if now is 10,000 ms and the stamp is 12,000 ms, the stamp becomes
                    // 9,500 ms, which is no longer in the future.
                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().recordException(e);
        }
    }
}
