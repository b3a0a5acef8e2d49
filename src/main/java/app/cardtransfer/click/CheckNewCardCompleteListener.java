/*
 * Click handler for the check-new-card completion screen that moves on to the subtract-old-card
 * screen. After filtering repeat taps through the static DoubleTapAspect.lastClickTime, onClick
 * calls startSubtractOldCard. That method copies the label and count from the activity's
 * transition model into a StringCountPayload, sends it as the TRANSITION_PARAMETER extra and
 * finishes the current activity. Any Throwable from that path is passed to ErrorReporter.
 */
package app.cardtransfer.click;

import android.content.Intent;
import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import app.edy.dialogdata.SingleIntPayloadHolder;
import app.edy.dialogdata.StringCountHolder;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtCheckNewCardComplete;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtSubtractOldCard;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class CheckNewCardCompleteListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget JOIN_POINT;

    static {
        SignatureFactory factory = new SignatureFactory(CheckNewCardCompleteListener.class, "CbtCheckNewCardComplete.java");
        Invocation.InvocationTarget joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtCheckNewCardComplete$1", "android.view.View", "v", "void"));
        JOIN_POINT = joinPoint;
    }

    public final CbtCheckNewCardComplete activity;

    public CheckNewCardCompleteListener(CbtCheckNewCardComplete activity) {
        this.activity = activity;
    }

    /**
     * Static and given the listener explicitly; it reads activity.transitionModel.payload, so that
     * model must exist before the button is tapped, or the NullPointerException ends up in
     * onClick's catch.
     */
    public static final void startSubtractOldCard(CheckNewCardCompleteListener listener) {
        CbtCheckNewCardComplete activity = listener.activity;

        StringCountHolder.StringCountPayload param = new StringCountHolder.StringCountPayload();
        SingleIntPayloadHolder.SingleIntPayload model = activity.transitionModel.payload;
        // The model's label goes into the payload's code field; the two types name it differently,
        // so keep this mapping when either one changes.
        param.code = model.label;
        param.count = model.count;

        Intent intent = new Intent(activity, CbtSubtractOldCard.class);
        // The same TRANSITION_PARAMETER key is used by every transition in this package.
        intent.putExtra("TRANSITION_PARAMETER", param);
        activity.startActivity(intent);

        activity.finish();
    }

    @Override
    public final void onClick(View v) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(JOIN_POINT, this, this, v));
        try {
            if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // Tap ignored; pull the stored time back if the clock went backwards.
                long lastClick = System.currentTimeMillis();
                if (lastClick < DoubleTapAspect.lastClickTime) {
                    // Example: with a stored 5000 and a current 1000, the stored time becomes 500,
                    // so the next check compares against a time 500 ms before this tap instead of
                    // one in the future.
                    DoubleTapAspect.lastClickTime = lastClick - 500;

                    return;
                }
                return;
            }
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();

            startSubtractOldCard(this);
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }
}
