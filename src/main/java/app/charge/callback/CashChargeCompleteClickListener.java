/*
 * Click handler for the main button of the cash charge completion screen. It records the click,
 * then finishes the screen with its result, but only when enough time has passed since the last
 * accepted click. That time is held in DoubleTapAspect.lastClickTime and shared with the other
 * listeners. The behaviour matches the Alt listener; only the traced signature differs.
 */
package app.charge.callback;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import tracking.ClickTracker;

import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeComplete;

public final class CashChargeCompleteClickListener implements View.OnClickListener {

    /** onClick のトレース情報. */
    public static final Invocation.InvocationTarget ON_CLICK_TRACE;

    static {
        // The signature names EdyToCashChargeComplete$1 with parameter name view, which separates
        // these clicks from the $2 handler's.
        final SignatureFactory factory = new SignatureFactory(CashChargeCompleteClickListener.class, "EdyToCashChargeComplete.java");
        ON_CLICK_TRACE = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.charge.EdyToCashChargeComplete$1", "android.view.View", "view", "void"));
    }

    @Override
    public void onClick(final View clickedView) {
        // The click is tracked before the double-tap check, so every tap is recorded.
        ClickTracker.record(SignatureFactory.makeJoinPoint(ON_CLICK_TRACE, this, this, clickedView));
        // DoubleTapを回避
        try {
            if(ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // The time is updated before the screen finishes, so a quick second tap is
                // rejected.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                this.activity.finishWithResult();
            } else {
                // 時刻が巻き戻った場合は基準時刻を補正
                final long currentClickTime = System.currentTimeMillis();
                // If the clock jumped back, for example now 3,000 against a stored 8,000, the
                // stored time becomes 2,500 and timing resumes from the new clock.
                if(currentClickTime < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = currentClickTime - 500L;
                }
            }
        } catch (final Throwable e) {
            // Any Throwable here is reported instead of propagating out of onClick.
            ErrorReporter.getInstance().report(e);
        }
    }

    public CashChargeCompleteClickListener(final EdyToCashChargeComplete activity) {
        this.activity = activity;
    }


    public final EdyToCashChargeComplete activity;

}
