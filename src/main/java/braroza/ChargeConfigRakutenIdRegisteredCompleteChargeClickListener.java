/*
 * Leads from the registration-complete screen to the top page set up to charge the registered
 * card. onClick passes the tap to DoubleTapAspect and lets ClickGuard decide from the shared
 * ClickTimer.lastClickTime. An accepted tap stamps the time and calls startCharge. startCharge
 * sends an analytics event, builds a TopPageTransition with the CHARGE action and the card
 * identifier from the screen's model, starts TopPage and finishes the screen. Throwables inside
 * the try go to ErrorReporter.
 */
package braroza;

import app.analytics.params.Analytics;
import app.aspect.DoubleTapAspect;
import click.ClickTimer;
import app.crash.ErrorReporter;
import toppage.TopPageParams.TopPageTransition;
import toppage.TopPageParams.TopPageTransition.TransactionAction;
import util.ClickGuard;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

import android.view.View;

import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdRegisteredComplete;
import jp.belvevio.edyapp.android.view.top.TopPage;

/**
 * チャージするボタンを押した場合に呼ばれるリスナーです。
 */
public final class ChargeConfigRakutenIdRegisteredCompleteChargeClickListener implements View.OnClickListener {

	private static final long THRESHOLD = 500;

	/**
	 * Prepared once in the static block; every tap uses it to build the aspect's join point.
	 */
	public static final Invocation.InvocationTarget CLICK_STATIC_INFO;

	static {
		final SignatureFactory factory = new SignatureFactory(
				ChargeConfigRakutenIdRegisteredCompleteChargeClickListener.class,
				"ChargeConfigRakutenIdRegisteredComplete.java");
		CLICK_STATIC_INFO = factory.makeStaticInfo(factory.makeMethodSignature("1", "onClick",
				"jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdRegisteredComplete$1",
				"android.view.View", "v", "void"));
	}

	/**
	 * The completion screen whose model supplies the card, and which is finished after TopPage
	 * starts.
	 */
	public final ChargeConfigRakutenIdRegisteredComplete chargeConfigRakutenIdRegisteredComplete;


	/**
	 * コンストラクタ
	 *
	 */
	public ChargeConfigRakutenIdRegisteredCompleteChargeClickListener(final ChargeConfigRakutenIdRegisteredComplete chargeConfigRakutenIdRegisteredComplete) {
		this.chargeConfigRakutenIdRegisteredComplete = chargeConfigRakutenIdRegisteredComplete;
	}

	@Override
	public final void onClick(View v) {
		DoubleTapAspect.beforeClick(SignatureFactory.makeJoinPoint(CLICK_STATIC_INFO, this, this, v));
		try {
			if (ClickGuard.hasElapsed(ClickTimer.lastClickTime)) {
				// The time is stamped before the analytics call and navigation, so a failure in
				// either still guards the next tap.
				ClickTimer.lastClickTime = System.currentTimeMillis();
				startCharge(this);
			} else {
				// 時計が戻った場合は次回のために補正
				final long currentTime = System.currentTimeMillis();
				if (currentTime < ClickTimer.lastClickTime) {
					// A stamp of 15,000 observed at 14,000 becomes 13,500.
					ClickTimer.lastClickTime = currentTime - THRESHOLD;
				}
			}

		} catch (Throwable t) {
			ErrorReporter.getInstance().report(t);
		}
	}

	/**
	 * 次画面呼び出し
	 *
	 */
	public static final void startCharge(final ChargeConfigRakutenIdRegisteredCompleteChargeClickListener listener) {
		// Sent before any navigation, so the event is recorded even if the transition later fails.
		Analytics.sendEvent("[Android_app]charge_setting_comp", "setting_charge_charge");

		TopPageTransition transitionParameter = new TopPageTransition();
		// Unlike the plain TOP buttons, which pass a default transition, this sets an action so
		// TopPage receives a charge request.
		transitionParameter.action = TransactionAction.CHARGE;
		final ChargeConfigRakutenIdRegisteredComplete chargeConfigRakutenIdRegisteredComplete = listener.chargeConfigRakutenIdRegisteredComplete;
		// Reads model.cardInfo at tap time. A null model or cardInfo throws here, before TopPage
		// starts, and onClick reports it.
		transitionParameter.edyNo = chargeConfigRakutenIdRegisteredComplete.model.cardInfo.edyNo;

		TopPage.startTopPage(chargeConfigRakutenIdRegisteredComplete, transitionParameter, false);
		// Finished after TopPage is started, so the completion screen leaves the back stack.
		listener.chargeConfigRakutenIdRegisteredComplete.finish();
	}
}
