/*
 * Moves from the card confirmation screen to the card selection screen when tapped, copying the
 * current charge settings into a TokenListDetail. onClick passes the tap to DoubleTapAspect and
 * lets ClickGuard decide from the shared ClickTimer.lastClickTime. An accepted tap stamps the time
 * and calls openChargeSelectCard, which reads the screen's model.param and starts
 * ChargeConfigSelectCard. Unlike the top-page listeners, it does not finish the confirmation
 * screen.
 */
package braroza;

import app.aspect.DoubleTapAspect;
import chargeconfig.ChargeConfigModel.ChargeConfigParam;
import click.ClickTimer;
import app.crash.ErrorReporter;
import charge.state.TokenListState.TokenListDetail;
import util.ClickGuard;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

import android.view.View;

import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigInfoConfirm;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigSelectCard;

/**
 * 支払い元の電子マネー選択ボタンを押した場合に呼ばれるリスナーです。
 */
public final class ChargeConfigInfoConfirmSelectCardClickListener implements View.OnClickListener {

	public static final Invocation.InvocationTarget CLICK_STATIC_INFO;

	static {
		final SignatureFactory factory = new SignatureFactory(ChargeConfigInfoConfirmSelectCardClickListener.class,
				"ChargeConfigInfoConfirm.java");
		CLICK_STATIC_INFO = factory.makeStaticInfo(factory.makeMethodSignature("1", "onClick",
				"jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigInfoConfirm$1",
				"android.view.View", "view", "void"));
	}

	/**
	 * The concrete screen type is needed because openChargeSelectCard reads its model field.
	 */
	public final ChargeConfigInfoConfirm chargeConfigInfoConfirm;

	/**
	 * コンストラクタ
	 *
	 */
	public ChargeConfigInfoConfirmSelectCardClickListener(final ChargeConfigInfoConfirm chargeConfigInfoConfirm) {
		this.chargeConfigInfoConfirm = chargeConfigInfoConfirm;
	}

	private static final long THRESHOLD = 500;

	@Override
	public final void onClick(final View view) {
		DoubleTapAspect.beforeClick(SignatureFactory.makeJoinPoint(CLICK_STATIC_INFO, this, this, view));
		try {
			if (ClickGuard.hasElapsed(ClickTimer.lastClickTime)) {
				ClickTimer.lastClickTime = System.currentTimeMillis();
				// Runs only for an accepted tap. An exception from building the detail or starting
				// the screen lands in the catch below.
				openChargeSelectCard(this);
			} else {
				// 時計が戻った場合は次回のために補正
				final long currentTime = System.currentTimeMillis();
				if (currentTime < ClickTimer.lastClickTime) {
					// A stamp of 8,000 seen at a clock reading of 7,000 is rewritten to 6,500.
					ClickTimer.lastClickTime = currentTime - THRESHOLD;
				}
			}

		} catch (Throwable t) {
			ErrorReporter.getInstance().report(t);
		}
	}

	/**
	 * Every value is taken from the screen's model.param at the moment of the tap, not when the
	 * listener was built. A null model or param makes this throw, and onClick reports it.
	 */
	public static final void openChargeSelectCard(final ChargeConfigInfoConfirmSelectCardClickListener listener) {
		final ChargeConfigInfoConfirm chargeConfigInfoConfirm = listener.chargeConfigInfoConfirm;
		TokenListDetail tokenListDetail = new TokenListDetail();
		final ChargeConfigParam chargeConfigParam = chargeConfigInfoConfirm.model.param;
		tokenListDetail.token = chargeConfigParam.userName;
		tokenListDetail.cards = chargeConfigParam.cardInfoList;
		// Set to 0 whatever the size of cardInfoList.
		tokenListDetail.count = 0;
		tokenListDetail.setEdyNo(chargeConfigParam.edyNo);
		// Reads model.param through the screen again; this is the same object as chargeConfigParam
		// above.
		tokenListDetail.setType(chargeConfigInfoConfirm.model.param.availability.getValue());
		// Starts the selection screen from the confirmation screen. The confirmation screen is not
		// finished here, so it stays in the back stack.
		ChargeConfigSelectCard.start(chargeConfigInfoConfirm, tokenListDetail);
	}
}
