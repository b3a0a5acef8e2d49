/*
 * Click handler for the card transfer error screen that picks the next step from the
 * SerializableRequest it was built with. onClick filters repeat taps through the shared
 * DoubleTapAspect.lastClickTime and then calls handleErrorAction. That method either restarts the
 * charge-new-card step with the request's extra and label, opens the top page, or just closes the
 * error screen. Throwables from that path go to ErrorReporter.
 */
package app.cardtransfer.click;

import android.content.Intent;
import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import app.edy.dialogdata.IntPayloadHolder;
import app.edy.dialogdata.SerializableRequest;
import toppage.TopPageParams;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtChargeNewCard;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtError;
import jp.belvevio.edyapp.android.view.top.TopPage;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class ErrorClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget JOIN_POINT;

    static {
        SignatureFactory factory = new SignatureFactory(ErrorClickListener.class, "CbtError.java");
        Invocation.InvocationTarget joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtError$1", "android.view.View", "v", "void"));
        JOIN_POINT = joinPoint;
    }

    public final CbtError activity;
    /**
     * Read on each click; its enabled and name flags choose the action, and enabled takes
     * precedence when both are set.
     */
    public final SerializableRequest state;

    public ErrorClickListener(CbtError activity, SerializableRequest state) {
        this.activity = activity;
        this.state = state;
    }

    /**
     * Three outcomes: when enabled, it starts CbtChargeNewCard with an IntPayload and finishes;
     * otherwise a true name opens the top page and finishes; with both false it only finishes,
     * uncovering the screen below.
     */
    public static final void handleErrorAction(ErrorClickListener listener) {
        SerializableRequest state = listener.state;
        if (state.enabled) {
            CbtError activity = listener.activity;
            IntPayloadHolder.IntPayload param = new IntPayloadHolder.IntPayload();
            // Only code and text are filled here; count stays unset, while the subtract-old-card
            // path also copies count.
            param.code = state.extra;
            param.text = state.label;

            Intent intent = new Intent(activity, CbtChargeNewCard.class);
            intent.putExtra("TRANSITION_PARAMETER", param);
            activity.startActivity(intent);
            activity.finish();
        } else {
            if (state.name) {
                CbtError activity = listener.activity;
                TopPage.launch(activity, new TopPageParams.TopPageTransition(), false);
                activity.finish();
            } else {
                listener.activity.finish();
            }
        }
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
            // Recorded before handleErrorAction runs, so the tap still counts as accepted even if
            // that call throws.
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();

            handleErrorAction(this);
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }
}
