/*
 * Click handler for the subtract-old-card completion screen that moves on to the charge-new-card
 * screen. After the shared repeat-tap filter, onClick calls startChargeNewCard. That method copies
 * code, text and count from the activity's model payload into an IntPayload, sends it as the
 * TRANSITION_PARAMETER extra and finishes the current activity. Any Throwable from that path is
 * reported to ErrorReporter.
 */
package app.cardtransfer.click;

import android.content.Intent;
import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import app.edy.dialogdata.IntPayloadHolder;
import app.edy.dialogdata.StringIntHolder;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtChargeNewCard;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtSubtractOldCardComplete;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class SubtractOldCardCompleteListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget JOIN_POINT;

    static {
        SignatureFactory factory = new SignatureFactory(SubtractOldCardCompleteListener.class, "CbtSubtractOldCardComplete.java");
        Invocation.InvocationTarget joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtSubtractOldCardComplete$1", "android.view.View", "v", "void"));
        JOIN_POINT = joinPoint;
    }

    public final CbtSubtractOldCardComplete activity;

    public SubtractOldCardCompleteListener(CbtSubtractOldCardComplete activity) {
        this.activity = activity;
    }

    /**
     * Reads activity.model.payload, so the model must be present when the button is tapped; a null
     * there ends in a NullPointerException that onClick reports.
     */
    public static final void startChargeNewCard(SubtractOldCardCompleteListener listener) {
        CbtSubtractOldCardComplete activity = listener.activity;

        IntPayloadHolder.IntPayload param = new IntPayloadHolder.IntPayload();
        StringIntHolder.StringIntPayload model = activity.model.payload;
        // All three fields are copied, so CbtChargeNewCard gets a count on this path, whereas the
        // error screen path fills only code and text.
        param.code = model.code;
        param.text = model.text;
        param.count = model.count;

        Intent intent = new Intent(activity, CbtChargeNewCard.class);
        intent.putExtra("TRANSITION_PARAMETER", param);
        activity.startActivity(intent);

        // startActivity returns before the new screen appears, so finishing right after still
        // shows it, and this screen is then off the back stack.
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
                    DoubleTapAspect.lastClickTime = lastClick - 500;
                    return;
                }
                return;
            }
            // Because the field is static, each accepted tap here also restarts the window for
            // every other listener.
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();

            startChargeNewCard(this);
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }
}
