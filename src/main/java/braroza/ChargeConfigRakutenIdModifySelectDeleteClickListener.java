/*
 * Opens the delete confirmation screen for the selected card when the delete button on the
 * modify-select screen is tapped. onClick forwards the tap to DoubleTapAspect and asks ClickGuard
 * about the shared ClickTimer.lastClickTime. An accepted tap stamps the time and calls
 * startDeleteConfirm. That method sends an analytics event, wraps the card's identifier from
 * transitionParameters.cardInfo in an EdyCardRef and starts ChargeConfigRakutenIdDeleteConfirm
 * with it. The modify-select screen is left open. Throwables inside the try go to ErrorReporter.
 */
package braroza;

import app.analytics.params.Analytics;
import app.aspect.DoubleTapAspect;
import click.ClickTimer;
import app.crash.ErrorReporter;
import app.model2.EdyCardRef;
import util.ClickGuard;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

import android.content.Intent;
import android.view.View;

import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdDeleteConfirm;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdModifySelect;

/**
 * 「削除」ボタンを押した場合に呼ばれるリスナーです。
 */
public final class ChargeConfigRakutenIdModifySelectDeleteClickListener implements View.OnClickListener {

	private static final long THRESHOLD = 500;

	/**
	 * Built once in the static block. Each tap combines it with this listener and the view into a
	 * join point.
	 */
	public static final Invocation.InvocationTarget CLICK_STATIC_INFO;

	static {
		final SignatureFactory factory = new SignatureFactory(ChargeConfigRakutenIdModifySelectDeleteClickListener.class,
				"ChargeConfigRakutenIdModifySelect.java");
		CLICK_STATIC_INFO = factory.makeStaticInfo(factory.makeMethodSignature("1", "onClick",
				"jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdModifySelect$2",
				"android.view.View", "v", "void"));
	}

	/**
	 * The screen whose transitionParameters supply the card, and which starts the confirmation
	 * activity.
	 */
	public final ChargeConfigRakutenIdModifySelect chargeConfigRakutenIdModifySelect;

	public ChargeConfigRakutenIdModifySelectDeleteClickListener(
			final ChargeConfigRakutenIdModifySelect chargeConfigRakutenIdModifySelect) {
		this.chargeConfigRakutenIdModifySelect = chargeConfigRakutenIdModifySelect;
	}

	@Override
	public final void onClick(View v) {
		DoubleTapAspect.beforeClick(SignatureFactory.makeJoinPoint(CLICK_STATIC_INFO, this, this, v));
		try {
			if (ClickGuard.hasElapsed(ClickTimer.lastClickTime)) {
				ClickTimer.lastClickTime = System.currentTimeMillis();
				// Only an accepted tap reaches navigation, so a second tap in quick succession
				// does not stack two confirmation screens.
				startDeleteConfirm(this);
			} else {
				// 時計が戻った場合は次回のために補正
				final long currentTime = System.currentTimeMillis();
				if (currentTime < ClickTimer.lastClickTime) {
					// A stamp of 6,000 with the clock now at 5,000 is reset to 4,500.
					ClickTimer.lastClickTime = currentTime - THRESHOLD;
				}
			}

		} catch (Throwable t) {
			ErrorReporter.getInstance().report(t);
		}
	}

	/**
	 * 次画面呼び出し
	 */
	public static final void startDeleteConfirm(final ChargeConfigRakutenIdModifySelectDeleteClickListener listener) {
		// The event is sent before the intent is built, so it is recorded even if reading the card
		// info then throws.
		Analytics.sendEvent("[Android_app]top_card_detail:setting", "top_card_detail_chargesetting_delete");

		// Reads transitionParameters.cardInfo at tap time. If either is null this throws, and
		// onClick reports it.
		final EdyCardRef edyCardRef = new EdyCardRef(listener.chargeConfigRakutenIdModifySelect.transitionParameters.cardInfo.edyNo);
		final Intent intent = new Intent(listener.chargeConfigRakutenIdModifySelect, ChargeConfigRakutenIdDeleteConfirm.class);
		// The confirmation activity has to read the extra under this exact key to find the card.
		intent.putExtra("TRANSITION_PARAMETER", edyCardRef);
		// The current screen is not finished, so returning from the confirmation screen comes back
		// here.
		listener.chargeConfigRakutenIdModifySelect.startActivity(intent);
	}
}
