/*
 * Click handler for a button on the cash charge completion screen. It records the click, then
 * closes the screen with its result, but only when the shared DoubleTapAspect.lastClickTime shows
 * enough time has passed since the previous accepted click. The behaviour matches
 * CashChargeCompleteClickListener; only the traced signature differs.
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

public final class CashChargeCompleteAltClickListener implements View.OnClickListener {

    /** onClick のトレース情報. */
    public static final Invocation.InvocationTarget ON_CLICK_TRACE;

    static {
        // The signature names EdyToCashChargeComplete$2, which keeps tracked clicks on this button
        // apart from those on the $1 handler.
        final SignatureFactory factory = new SignatureFactory(CashChargeCompleteAltClickListener.class, "EdyToCashChargeComplete.java");
        ON_CLICK_TRACE = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.charge.EdyToCashChargeComplete$2", "android.view.View", "v", "void"));
    }

    @Override
    public void onClick(final View v) {
        // Recording sits outside the try, so rejected double taps are tracked too.
        ClickTracker.record(SignatureFactory.makeJoinPoint(ON_CLICK_TRACE, this, this, v));

        // DoubleTapを回避
        try {
            if(ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // The time is stored before finishWithResult runs, so a repeated tap while the
                // screen closes is ignored.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                this.activity.finishWithResult();
            } else {
                // 時刻が巻き戻った場合は基準時刻を補正
                final long currentClickTime = System.currentTimeMillis();
                // Handles a clock that went backwards. With now at 2,000 and a stored 9,000, the
                // stored time becomes 1,500, so clicks are timed from the new clock.
                if(currentClickTime < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = currentClickTime - 500L;
                }
            }
        } catch (final Throwable e) {
            // Failures inside the guarded block are reported and swallowed, not rethrown.
            ErrorReporter.getInstance().report(e);
        }
    }

    public CashChargeCompleteAltClickListener(final EdyToCashChargeComplete activity) {
        this.activity = activity;
    }


    public final EdyToCashChargeComplete activity;

}
