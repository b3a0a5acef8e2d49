/*
 * Handles the button on the card-registration-confirm screen. Each click first passes an
 * invocation record, built from the static join point, to SdkInitializer. It then applies the
 * double-tap guard based on the shared static DoubleTapAspect.lastClickTime, so a recent click on
 * another listener can also block this one. An allowed click updates the stamp and opens
 * OtherCardFunction, leaving this screen on the back stack. Errors are recorded with ErrorReporter
 * instead of being thrown.
 */
package app.cardregistration;

import app.charge.ViewHelpers;
import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;

import android.content.Intent;
import android.view.View;

import jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationConfirm;
import jp.belvevio.edyapp.android.view.top.OtherCardFunction;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import app.crash.ErrorReporter;

public final class CardRegistrationConfirmClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final CardRegistrationConfirm activity;

    static {
        // Created once when the class loads and shared by all instances of this listener.
        SignatureFactory factory = new SignatureFactory(CardRegistrationConfirmClickListener.class, "CardRegistrationConfirm.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationConfirm$2", "android.view.View", "v", "void"));
    }

    public CardRegistrationConfirmClickListener(CardRegistrationConfirm activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, v));
        try {
            if (ViewHelpers.isClickAllowed(DoubleTapAspect.lastClickTime)) {
                // The stamp is written before the activity starts, so a second tap that arrives
                // during the transition is blocked.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                Intent intent = new Intent(activity, OtherCardFunction.class);
                activity.startActivity(intent);
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                // The clock went backwards: move the last click time so later clicks are not blocked.
                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                    // Example: if now is 5,000 ms and the stamp is 8,000 ms, the stamp becomes
                    // 4,500 ms.
                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                }
            }
        } catch (Throwable e) {
            // Catching Throwable means a failure while starting the screen is reported and does
            // not crash the click dispatch.
            ErrorReporter.getInstance().recordException(e);
        }
    }
}
