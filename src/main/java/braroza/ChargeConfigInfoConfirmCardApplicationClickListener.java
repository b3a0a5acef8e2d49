/*
 * Takes a tap on a card confirmation screen and opens UrlLauncher's dialog with a string read from
 * a resource. The tap is reported to DoubleTapAspect first. ClickGuard then judges it against the
 * static ClickTimer.lastClickTime. An accepted tap stamps that time before opening the dialog. A
 * rejected tap only resets the stamp when the clock has gone back. Failures inside the try are
 * reported and swallowed, so the tap always returns normally.
 */
package braroza;

import app.aspect.DoubleTapAspect;
import click.ClickTimer;
import app.crash.ErrorReporter;
import util.ClickGuard;
import app.charge.UrlLauncher;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

import android.view.View;

import base.BaseActivity;

/**
 * Same flow as the open-dialog listener but for a different string resource. Both share one click
 * time. Serves both card confirmations (ChargeConfigInfoConfirm and ChargeConfigInfoConfirmNew).
 */
public final class ChargeConfigInfoConfirmCardApplicationClickListener implements View.OnClickListener {

	private static final long THRESHOLD = 500;

	/**
	 * Built once in the static block from the screen's onClick signature. Each tap passes it to
	 * makeJoinPoint together with this listener and the tapped view.
	 */
	public static final Invocation.InvocationTarget CLICK_STATIC_INFO;

	static {
		final SignatureFactory factory = new SignatureFactory(ChargeConfigInfoConfirmCardApplicationClickListener.class,
				"ChargeConfigInfoConfirm.java");
		CLICK_STATIC_INFO = factory.makeStaticInfo(factory.makeMethodSignature("1", "onClick",
				"jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigInfoConfirm$3",
				"android.view.View", "view", "void"));
	}

	/**
	 * Typed as BaseActivity so either confirmation screen can own the listener. It serves both as
	 * the dialog host and as the source of the string.
	 */
	public final BaseActivity chargeConfigInfoConfirm;

	public ChargeConfigInfoConfirmCardApplicationClickListener(final BaseActivity chargeConfigInfoConfirm) {
		this.chargeConfigInfoConfirm = chargeConfigInfoConfirm;
	}

	@Override
	public final void onClick(View view) {
		DoubleTapAspect.beforeClick(SignatureFactory.makeJoinPoint(CLICK_STATIC_INFO, this, this, view));
		try {
			if (ClickGuard.hasElapsed(ClickTimer.lastClickTime)) {
				// The time is stamped before the string lookup and dialog, so a failure there
				// still counts as a recent tap for every guarded listener.
				ClickTimer.lastClickTime = System.currentTimeMillis();
				// 2131755190 は文字列リソースID
				UrlLauncher.openUrlWithDialog(chargeConfigInfoConfirm,
						chargeConfigInfoConfirm.getString(2131755190), null);
			} else {
				// 時計が戻った場合は次回のために補正
				final long currentTime = System.currentTimeMillis();
				if (currentTime < ClickTimer.lastClickTime) {
					// This keeps the stamp from staying in the future: a stamp of 20,000 with the
					// clock reading 19,000 becomes 18,500.
					ClickTimer.lastClickTime = currentTime - THRESHOLD;
				}
			}

		} catch (Throwable t) {
			// Catching Throwable covers errors as well as exceptions from the resource lookup or
			// the dialog call.
			ErrorReporter.getInstance().report(t);
		}
	}

}
