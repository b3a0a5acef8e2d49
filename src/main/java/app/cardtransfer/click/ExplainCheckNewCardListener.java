/*
 * Click handler for the second listener on the explanation screen, which opens the check-new-card
 * screen with an empty payload. Repeat taps are filtered through the static
 * DoubleTapAspect.lastClickTime shared with the other listeners. Any Throwable from building or
 * starting the intent is reported to ErrorReporter.
 */
package app.cardtransfer.click;

import android.content.Intent;
import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import app.edy.dialogdata.EmptyHolder;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtCheckNewCard;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtExplain;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class ExplainCheckNewCardListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget JOIN_POINT;

    static {
        SignatureFactory factory = new SignatureFactory(ExplainCheckNewCardListener.class, "CbtExplain.java");
        // Names CbtExplain$2, the second inner listener; ExplainClickListener uses $1 on the same
        // screen.
        Invocation.InvocationTarget joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtExplain$2", "android.view.View", "v", "void"));
        JOIN_POINT = joinPoint;
    }

    public final CbtExplain activity;

    public ExplainCheckNewCardListener(CbtExplain activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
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
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();

            CbtExplain activity = this.activity;

            // An EmptyPayload is still attached, so the next screen gets a TRANSITION_PARAMETER
            // extra like every other transition here.
            EmptyHolder.EmptyPayload param = new EmptyHolder.EmptyPayload();

            Intent intent = new Intent(activity, CbtCheckNewCard.class);
            intent.putExtra("TRANSITION_PARAMETER", param);
            // Unlike the other listeners here that start a new screen, this one does not finish
            // the current activity, so Back returns to the explanation screen.
            activity.startActivity(intent);
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }
}
