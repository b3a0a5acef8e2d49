/*
 * Click handler for the completion button of the blacklisted-user error screen. It records each
 * click with ClickTracker. If enough time has passed since the last accepted click, it opens the
 * top page and finishes the screen. The last-click time lives in the static
 * DoubleTapAspect.lastClickTime, which the other click listeners in this package also use. A tap
 * here can therefore suppress a tap on another screen within the same window.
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

import jp.belvevio.edyapp.android.view.charge.BlackListUserErrorComplete;
import jp.belvevio.edyapp.android.view.top.TopPage;

public final class BlackListErrorCompleteClickListener implements View.OnClickListener {

    /** onClick のトレース情報. */
    public static final Invocation.InvocationTarget ON_CLICK_TRACE;

    static {
        // The signature names BlackListUserErrorComplete$1 as the declaring type, so tracked
        // clicks are attributed to that handler rather than to this class.
        final SignatureFactory factory = new SignatureFactory(BlackListErrorCompleteClickListener.class, "BlackListUserErrorComplete.java");
        ON_CLICK_TRACE = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.charge.BlackListUserErrorComplete$1", "android.view.View", "v", "void"));
    }

    @Override
    public void onClick(final View clickedView) {
        // Recording happens outside the try, so every click is tracked, including ones rejected as
        // double taps.
        ClickTracker.record(SignatureFactory.makeJoinPoint(ON_CLICK_TRACE, this, this, clickedView));
        // DoubleTapを回避
        try {
            if(ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // The timestamp is updated before navigating, so a second tap arriving during the
                // transition is rejected.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                TopPage.startTopPage(this.activity, new TopPageParams.Request(), false);
                this.activity.finish();
            } else {
                // 時刻が巻き戻った場合は基準時刻を補正
                final long currentClickTime = System.currentTimeMillis();
                // If the clock moved backwards, for example now is 1,000 while the stored time is
                // 5,000, the stored time becomes 500. Later clicks are then measured from the new
                // clock instead of waiting for it to catch up.
                if(currentClickTime < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = currentClickTime - 500L;
                }
            }
        } catch (final Throwable e) {
            // Any Throwable from the guarded block is reported and not rethrown, so it does not
            // propagate out of onClick.
            ErrorReporter.getInstance().report(e);
        }
    }

    public BlackListErrorCompleteClickListener(final BlackListUserErrorComplete activity) {
        this.activity = activity;
    }


    public final BlackListUserErrorComplete activity;

}
