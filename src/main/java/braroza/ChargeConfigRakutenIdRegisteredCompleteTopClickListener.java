/*
 * Returns to the top page when the TOP button on the registration-complete screen is tapped. The
 * tap goes to DoubleTapAspect first. ClickGuard then checks the shared ClickTimer.lastClickTime.
 * An accepted tap stamps the time, sends an analytics event, starts TopPage with a default
 * transition and finishes the screen, in that order. A rejected tap only corrects a stamp left
 * ahead of a clock that went backwards. Throwables inside the try are reported to ErrorReporter.
 */
package braroza;

import app.analytics.params.Analytics;
import app.aspect.DoubleTapAspect;
import click.ClickTimer;
import app.crash.ErrorReporter;
import toppage.TopPageParams.TopPageTransition;
import util.ClickGuard;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

import android.view.View;

import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdRegisteredComplete;
import jp.belvevio.edyapp.android.view.top.TopPage;

/**
 * TOPボタンを押した場合に呼ばれるリスナーです。
 */
public final class ChargeConfigRakutenIdRegisteredCompleteTopClickListener implements View.OnClickListener {

	private static final long THRESHOLD = 500;

	/**
	 * Created once for the class; each tap reuses it with makeJoinPoint.
	 */
	public static final Invocation.InvocationTarget CLICK_STATIC_INFO;

	static {
		final SignatureFactory factory = new SignatureFactory(
				ChargeConfigRakutenIdRegisteredCompleteTopClickListener.class,
				"ChargeConfigRakutenIdRegisteredComplete.java");
		CLICK_STATIC_INFO = factory.makeStaticInfo(factory.makeMethodSignature("1", "onClick",
				"jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdRegisteredComplete$2",
				"android.view.View", "v", "void"));
	}

	/**
	 * The completion screen that launches TopPage and then finishes itself.
	 */
	public final ChargeConfigRakutenIdRegisteredComplete chargeConfigRakutenIdRegisteredComplete;


	/**
	 * コンストラクタ
	 *
	 */
	public ChargeConfigRakutenIdRegisteredCompleteTopClickListener(final ChargeConfigRakutenIdRegisteredComplete chargeConfigRakutenIdRegisteredComplete) {
		this.chargeConfigRakutenIdRegisteredComplete = chargeConfigRakutenIdRegisteredComplete;
	}

	@Override
	public final void onClick(View v) {
		DoubleTapAspect.beforeClick(SignatureFactory.makeJoinPoint(CLICK_STATIC_INFO, this, this, v));
		try {
			if (ClickGuard.hasElapsed(ClickTimer.lastClickTime)) {
				// The stamp is written before analytics, so even an analytics failure keeps repeat
				// taps blocked.
				ClickTimer.lastClickTime = System.currentTimeMillis();
				Analytics.sendEvent("[Android_app]charge_setting_comp", "setting_charge_top");
				// Passes a default transition with no action set, unlike the charge button on the
				// same screen.
				TopPage.startTopPage(chargeConfigRakutenIdRegisteredComplete, new TopPageTransition(), false);
				chargeConfigRakutenIdRegisteredComplete.finish();
			} else {
				// 時計が戻った場合は次回のために補正
				final long currentTime = System.currentTimeMillis();
				if (currentTime < ClickTimer.lastClickTime) {
					// A stamp of 9,000 with the clock at 8,000 becomes 7,500.
					ClickTimer.lastClickTime = currentTime - THRESHOLD;
				}
			}

		} catch (Throwable t) {
			ErrorReporter.getInstance().report(t);
		}
	}

}
