/*
 * Returns to the top page when the TOP button on the charge-unset screen is tapped. The tap first
 * goes to DoubleTapAspect. ClickGuard then checks the static ClickTimer.lastClickTime. An accepted
 * tap records the time, starts TopPage with a default transition and finishes the screen. A
 * rejected tap only resets the stamp when the clock has gone backwards. Throwables inside the try
 * are reported to ErrorReporter and go no further.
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

import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigUnset;
import jp.belvevio.edyapp.android.view.top.TopPage;

/**
 * TOPボタンを押した場合に呼ばれるリスナーです。
 */
public final class ChargeConfigUnsetTopClickListener implements View.OnClickListener {

	/**
	 * Built once in the static block; each tap turns it into a join point together with this
	 * listener and the view.
	 */
	public static final Invocation.InvocationTarget CLICK_STATIC_INFO;

	static {
		final SignatureFactory factory = new SignatureFactory(ChargeConfigUnsetTopClickListener.class,
				"ChargeConfigUnset.java");
		CLICK_STATIC_INFO = factory.makeStaticInfo(factory.makeMethodSignature("1", "onClick",
				"jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigUnset$2",
				"android.view.View", "v", "void"));
	}

	private static final long THRESHOLD = 500;

	/**
	 * The unset screen that starts TopPage and is then finished.
	 */
	public final ChargeConfigUnset chargeConfigUnset;

	/**
	 * コンストラクタ
	 *
	 */
	public ChargeConfigUnsetTopClickListener(final ChargeConfigUnset chargeConfigUnset) {
		this.chargeConfigUnset = chargeConfigUnset;
	}

	@Override
	public final void onClick(View v) {
		DoubleTapAspect.beforeClick(SignatureFactory.makeJoinPoint(CLICK_STATIC_INFO, this, this, v));
		try {
			// ClickTimer.lastClickTime is shared by every guarded listener, so a recent tap
			// elsewhere also blocks this one.
			if (ClickGuard.hasElapsed(ClickTimer.lastClickTime)) {
				// Stamped before navigating, so a throw from TopPage still blocks a second tap.
				ClickTimer.lastClickTime = System.currentTimeMillis();
				TopPage.startTopPage(chargeConfigUnset, new TopPageTransition(), false);
				chargeConfigUnset.finish();
			} else {
				// 時計が戻った場合は次回のために補正
				final long currentTime = System.currentTimeMillis();
				if (currentTime < ClickTimer.lastClickTime) {
					// A stamp of 7,000 with the clock now at 6,000 becomes 5,500, so the stored
					// time is no longer ahead of the clock.
					ClickTimer.lastClickTime = currentTime - THRESHOLD;
				}
			}

		} catch (Throwable t) {
			ErrorReporter.getInstance().report(t);
		}
	}

}
