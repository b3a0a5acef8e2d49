/*
 * Click handler for the button on the credit card charge completion screen. It records each click.
 * If enough time has passed since the last accepted click, it opens the top page and finishes the
 * completion screen. The last-click time is the static DoubleTapAspect.lastClickTime shared with
 * the other listeners here, so taps across screens count against one window.
 */
package app.charge.callback;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import toppage.TopPageParams;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import tracking.ClickTracker;

import jp.belvevio.edyapp.android.view.charge.CreditCardChargeComplete;
import jp.belvevio.edyapp.android.view.top.TopPage;

public final class CreditCardCompleteClickListener implements View.OnClickListener {

    /** onClick のトレース情報. */
    public static final Invocation.InvocationTarget ON_CLICK_TRACE;

    static {
        // The signature names CreditCardChargeComplete$1, attributing tracked clicks to that
        // handler instead of this class.
        final SignatureFactory factory = new SignatureFactory(CreditCardCompleteClickListener.class, "CreditCardChargeComplete.java");
        ON_CLICK_TRACE = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.charge.CreditCardChargeComplete$1", "android.view.View", "v", "void"));
    }

    @Override
    public void onClick(final View clickedView) {
        // Tracking runs before and outside the guarded block, so suppressed taps are still
        // recorded.
        ClickTracker.record(SignatureFactory.makeJoinPoint(ON_CLICK_TRACE, this, this, clickedView));
        // DoubleTapを回避
        try {
            if(ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // The timestamp is stored before navigation, so a second tap during the transition
                // is rejected.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                TopPage.startTopPage(this.activity, new TopPageParams.Request(), false);
                // The completion screen is finished after the top page starts, so the user cannot
                // return to it with back navigation.
                this.activity.finish();
            } else {
                // 時刻が巻き戻った場合は基準時刻を補正
                final long currentClickTime = System.currentTimeMillis();
                // A clock set backwards, for example now 4,000 against a stored 7,000, resets the
                // stored time to 3,500, so later clicks are timed from the new clock.
                if(currentClickTime < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = currentClickTime - 500L;
                }
            }
        } catch (final Throwable e) {
            // Errors from navigation or finishing are reported and not rethrown.
            ErrorReporter.getInstance().report(e);
        }
    }

    public CreditCardCompleteClickListener(final CreditCardChargeComplete activity) {
        this.activity = activity;
    }


    public final CreditCardChargeComplete activity;

}
