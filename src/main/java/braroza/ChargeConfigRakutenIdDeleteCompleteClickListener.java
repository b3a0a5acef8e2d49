/*
 * Returns to the top page from the screen shown after a deletion completes when its TOP button is
 * tapped. The tap goes to DoubleTapAspect first. ClickGuard then checks the
 * ClickTimer.lastClickTime shared by all guarded listeners. An accepted tap stamps that time,
 * starts TopPage with a default transition and finishes the completion screen. A rejected tap
 * changes nothing except the clock-rollback correction. Errors inside the try are reported to
 * ErrorReporter and not rethrown.
 */
package braroza;

import app.aspect.DoubleTapAspect;
import click.ClickTimer;
import app.crash.ErrorReporter;
import toppage.TopPageParams.TopPageTransition;
import util.ClickGuard;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

import android.view.View;

import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdDeleteComplete;
import jp.belvevio.edyapp.android.view.top.TopPage;

/**
* TOPボタンを押した場合に呼ばれるリスナーです。
*/
public final class ChargeConfigRakutenIdDeleteCompleteClickListener implements View.OnClickListener {

    private static final long THRESHOLD = 500;

    /**
     * Computed once per class; every tap feeds it to makeJoinPoint with this listener as both this
     * and target.
     */
    public static final Invocation.InvocationTarget CLICK_STATIC_INFO;

    static {
        final SignatureFactory factory = new SignatureFactory(ChargeConfigRakutenIdDeleteCompleteClickListener.class,
                "ChargeConfigRakutenIdDeleteComplete.java");
        CLICK_STATIC_INFO = factory.makeStaticInfo(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdDeleteComplete$1",
                "android.view.View", "v", "void"));
    }
    
    /**
     * The completion screen used both to start TopPage and to be finished afterwards.
     */
    public final ChargeConfigRakutenIdDeleteComplete chargeConfigRakutenIdDeleteComplete;
    
    /**
    * コンストラクタ
    *
    */
    public ChargeConfigRakutenIdDeleteCompleteClickListener(final ChargeConfigRakutenIdDeleteComplete chargeConfigRakutenIdDeleteComplete) {
    	this.chargeConfigRakutenIdDeleteComplete = chargeConfigRakutenIdDeleteComplete;
    }

    @Override
    public final void onClick(View v) {
        DoubleTapAspect.beforeClick(SignatureFactory.makeJoinPoint(CLICK_STATIC_INFO, this, this, v));
        try {
			if (ClickGuard.hasElapsed(ClickTimer.lastClickTime)) {
				// The stamp comes before the transition, so a throw during navigation still counts
				// as a recent tap.
				ClickTimer.lastClickTime = System.currentTimeMillis();
				TopPage.startTopPage(chargeConfigRakutenIdDeleteComplete, new TopPageTransition(), false);
				// Finishing after starting TopPage takes the completion screen off the stack, so
				// back does not return to it.
				chargeConfigRakutenIdDeleteComplete.finish();
			} else {
				// 時計が戻った場合は次回のために補正
				final long currentTime = System.currentTimeMillis();
				if (currentTime < ClickTimer.lastClickTime) {
					// A stamp of 3,000 with the clock at 2,000 becomes 1,500, no longer later than
					// the current time.
					ClickTimer.lastClickTime = currentTime - THRESHOLD;
				}
			}

        } catch (Throwable t) {
            ErrorReporter.getInstance().report(t);
        }
    }
}
