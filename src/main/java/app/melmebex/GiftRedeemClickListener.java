/*
 * Redeem tap on the gift confirm screen. Once the shared double-tap guard lets the tap through, it
 * logs an analytics event, copies the gift model's detail into a GiftDetailTransition with
 * GiftTransitionMapper, and opens GiftChargeListDetail for a result with the transition under the
 * TRANSITION_PARAMETER extra. The work runs inline in onClick(View), not in a separate static
 * method.
 */
package app.melmebex;

import android.content.Intent;
import android.view.View;

import app.analytics.params.Analytics;
import app.autocharge3.SdkInitializer;
import util.ClickGuard;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import transition.GiftDetailArgs;
import app.mapper.GiftTransitionMapper;
import app.crash.ErrorReporter;
import jp.belvevio.edyapp.android.view.melmebex.GiftConfirm;
import jp.belvevio.edyapp.android.view.gift.GiftChargeListDetail;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class GiftRedeemClickListener implements View.OnClickListener {
    /**
     * Built once when the class loads; every tap passes it to SdkInitializer.
     */
    public static final Invocation.InvocationTarget joinPoint;

    public final GiftConfirm screen;

    static {
        reflect.signature.SignatureFactory factory = new reflect.signature.SignatureFactory(GiftRedeemClickListener.class, "GiftConfirm.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.melmebex.GiftConfirm$1", "android.view.View", "v", "void"));
    }

    public GiftRedeemClickListener(GiftConfirm giftConfirm) {
        this.screen = giftConfirm;
    }

    @Override
    public final void onClick(View v) {
        // Runs before the try, so an exception here is not caught by the report below.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, v));
        try {
            // Shares lastClickTime with the other guarded listeners, so a tap on any of them holds
            // this one back too.
            if (ClickGuard.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                Analytics.logEvent("[Android_app]copysetting:gift", "copysetting_gift_redeem");
                GiftConfirm giftConfirm = this.screen;
                Invocation.InvocationTarget confirmJoinPoint = GiftConfirm.onCreateSignature;
                GiftDetailArgs.GiftDetailTransition transition = new GiftDetailArgs.GiftDetailTransition();
                // The transition must be filled from detail before it goes into the intent,
                // because both the extra and the request code are read from it.
                GiftTransitionMapper.copyTo(giftConfirm.giftModel.detail, transition);
                Invocation.InvocationTarget detailJoinPoint = GiftChargeListDetail.ON_CREATE_PART;
                Intent intent = new Intent(giftConfirm, GiftChargeListDetail.class);
                // Same extra key as GiftSkipClickListener uses, so both target screens read their
                // parameter under one name.
                intent.putExtra("TRANSITION_PARAMETER", transition);
                // The request code comes from the transition's own transitionCode, so the result
                // returns to the screen under that code.
                giftConfirm.startActivityForResult(intent, transition.transitionCode);
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // clock moved backwards; rebase the last tap time
            if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                // Example: stored 10000, clock 9000, so the stored time becomes 8500.
                DoubleTapAspect.lastClickTime = currentTimeMillis - 500;
            }
        } catch (Throwable th) {
            // Reported and swallowed, so a failed redeem tap leaves the screen open.
            ErrorReporter.getInstance().report(th);
        }
    }
}
