/*
 * Shows a popup built from fixed layout and view resource IDs when a card confirmation screen is
 * tapped. The tap is reported to DoubleTapAspect first. ClickGuard then checks
 * ClickTimer.lastClickTime, a static value shared with the other guarded listeners. An accepted
 * tap stamps the time and shows the popup on the owning screen. A rejected tap only corrects the
 * stamp after the clock has moved backwards. Throwables raised in the try are handed to
 * ErrorReporter.
 */
package braroza;

import app.aspect.DoubleTapAspect;
import click.ClickTimer;
import app.crash.ErrorReporter;
import app.popup.DialogOptions;
import app.dialog.PopupDialogFragment;
import util.ClickGuard;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

import android.view.View;

import base.BaseActivity;

/**
 * Shows a popup built from a layout resource when tapped.
 * Serves both card confirmations (ChargeConfigInfoConfirm and ChargeConfigInfoConfirmNew).
 */
public final class ChargeConfigInfoConfirmShowScreenClickListener implements View.OnClickListener {
	
	/**
	 * Built once in the static block and reused to build each tap's join point.
	 */
	public static final Invocation.InvocationTarget CLICK_STATIC_INFO;

	static {
		final SignatureFactory factory = new SignatureFactory(ChargeConfigInfoConfirmShowScreenClickListener.class,
				"ChargeConfigInfoConfirm.java");
		CLICK_STATIC_INFO = factory.makeStaticInfo(factory.makeMethodSignature("1", "onClick",
				"jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigInfoConfirm$4",
				"android.view.View", "view", "void"));
	}
	
	/**
	 * A BaseActivity so either confirmation screen can host the popup.
	 */
	public final BaseActivity chargeConfigInfoConfirm;
	
	public ChargeConfigInfoConfirmShowScreenClickListener(final BaseActivity chargeConfigInfoConfirm) {
		this.chargeConfigInfoConfirm = chargeConfigInfoConfirm;
	}
	
	private static final long THRESHOLD = 500;
	
	@Override
    public final void onClick(View view) {
        DoubleTapAspect.beforeClick(SignatureFactory.makeJoinPoint(CLICK_STATIC_INFO, this, this, view));
        try {
			if (ClickGuard.hasElapsed(ClickTimer.lastClickTime)) {
				// The time is stamped before the popup is built, so a failure in
				// PopupDialogFragment.show still blocks repeat taps.
				ClickTimer.lastClickTime = System.currentTimeMillis();
				// A new options object is built for each accepted tap, so no popup settings carry
				// over between taps.
				final DialogOptions dialogOptions = new DialogOptions();
				// レイアウトとボタンのリソースID
				dialogOptions.layoutId = 2131492953;
				dialogOptions.viewId = 2131296608;
				// The popup is requested as non-cancelable.
				dialogOptions.cancelable = false;
				PopupDialogFragment.show(chargeConfigInfoConfirm, dialogOptions);
			} else {
				// 時計が戻った場合は次回のために補正
				final long currentTime = System.currentTimeMillis();
				if (currentTime < ClickTimer.lastClickTime) {
					// After the clock moves back, a stamp of 12,000 with the time now 11,000
					// becomes 10,500.
					ClickTimer.lastClickTime = currentTime - THRESHOLD;
				}
			}
			
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(t);
        }
    }
}
