/*
 * Sends the user back to the top page when a button on the blacklist screen is tapped. The tap
 * goes to DoubleTapAspect first. ClickGuard then checks ClickTimer.lastClickTime, and only a tap
 * it accepts stamps the time, opens TopPage with a default transition and finishes the screen. A
 * rejected tap opens nothing and only repairs the stamp if the clock has moved backwards. Any
 * throwable raised inside the try is handed to ErrorReporter instead of reaching the view.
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

import jp.belvevio.edyapp.android.view.charge.conf.card.BlackList;
import jp.belvevio.edyapp.android.view.top.TopPage;

/**
* 初期画面へ遷移するボタンを押した場合に呼ばれるリスナーです。
*/
public final class BlackListTopClickListener implements View.OnClickListener {

    /**
     * Used only to push the stamp behind the current time after a clock rollback: a stamp of
     * 10,000 with the clock now at 9,000 becomes 8,500.
     */
    private static final long THRESHOLD = 500;

    /**
     * Describes the intercepted onClick (owning type, View parameter, void return) once per class,
     * and every tap reuses it to build the join point.
     */
    public static final Invocation.InvocationTarget CLICK_STATIC_INFO;

    static {
        final SignatureFactory factory = new SignatureFactory(BlackListTopClickListener.class, "BlackList.java");
        CLICK_STATIC_INFO = factory.makeStaticInfo(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.charge.conf.card.BlackList$1", "android.view.View", "v", "void"));
    }

    /**
    * コンストラクタ
    *
    */
    public BlackListTopClickListener(BlackList blackList) {
        this.blackList = blackList;
    }
    
    /**
     * The screen that hosts the top-page start and is then finished. It is set once in the
     * constructor and never replaced.
     */
    public final BlackList blackList;
    @Override
    public final void onClick(View v) {
        // This call runs before the try, so a throw from the aspect is not sent to ErrorReporter.
        DoubleTapAspect.beforeClick(SignatureFactory.makeJoinPoint(CLICK_STATIC_INFO, this, this, v));
        try {
			// ClickTimer.lastClickTime is static and shared by every guarded listener, so a recent
			// tap on any of them also blocks this one.
			if (ClickGuard.hasElapsed(ClickTimer.lastClickTime)) {
				// The time is stamped before navigating, so the shared guard counts this tap even
				// if the transition below throws.
				ClickTimer.lastClickTime = System.currentTimeMillis();
				TopPage.startTopPage(blackList, new TopPageTransition(), false);
				blackList.finish();
			} else {
				// 時計が戻った場合は次回のために補正
				final long currentTime = System.currentTimeMillis();
				if (currentTime < ClickTimer.lastClickTime) {
					ClickTimer.lastClickTime = currentTime - THRESHOLD;
				}
			}
			
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(t);
        }
    }
}
