/*
 * Takes a tap on a card confirmation screen, looks up a string resource and hands it to
 * UrlLauncher's dialog. The tap goes to DoubleTapAspect first. ClickGuard then decides from
 * ClickTimer.lastClickTime, which every guarded listener shares, so a recent tap on another button
 * also blocks this one. Only an accepted tap stamps the time and opens the dialog. Any throwable
 * inside the try goes to ErrorReporter.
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
 * Opens the URL held in a string resource through UrlLauncher's dialog when tapped.
 * Serves both card confirmations (ChargeConfigInfoConfirm and ChargeConfigInfoConfirmNew).
 */
public final class ChargeConfigInfoConfirmOpenDialogClickListener implements View.OnClickListener {

    private static final long THRESHOLD = 500;

    /**
     * Built once per class and reused for every tap's join point.
     */
    public static final Invocation.InvocationTarget CLICK_STATIC_INFO;

    static {
        final SignatureFactory factory = new SignatureFactory(ChargeConfigInfoConfirmOpenDialogClickListener.class,
                "ChargeConfigInfoConfirm.java");
        CLICK_STATIC_INFO = factory.makeStaticInfo(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigInfoConfirm$2",
                "android.view.View", "view", "void"));
    }
    
    /**
     * Declared as BaseActivity so both confirmation screens can use this listener. It must be an
     * activity able to resolve the resource and host the dialog.
     */
    public final BaseActivity chargeConfigInfoConfirm;
    
    public ChargeConfigInfoConfirmOpenDialogClickListener(final BaseActivity chargeConfigInfoConfirm) {
    	this.chargeConfigInfoConfirm = chargeConfigInfoConfirm;
	}

	@Override
    public final void onClick(View view) {
        DoubleTapAspect.beforeClick(SignatureFactory.makeJoinPoint(CLICK_STATIC_INFO, this, this, view));
        try {
			if (ClickGuard.hasElapsed(ClickTimer.lastClickTime)) {
				// The stamp is written first, so it stands even if opening the dialog fails.
				ClickTimer.lastClickTime = System.currentTimeMillis();
				// 2131755171 は文字列リソースID
				UrlLauncher.openUrlWithDialog(chargeConfigInfoConfirm,
		                chargeConfigInfoConfirm.getString(2131755171), null);
			} else {
				// 時計が戻った場合は次回のために補正
				final long currentTime = System.currentTimeMillis();
				if (currentTime < ClickTimer.lastClickTime) {
					// After a clock rollback, a stamp of 5,000 with the clock now at 4,000 becomes
					// 3,500, so the stored time is no longer ahead of the clock.
					ClickTimer.lastClickTime = currentTime - THRESHOLD;
				}
			}
			
        } catch (Throwable t) {
            // The throwable is reported here and not rethrown to the view system.
            ErrorReporter.getInstance().report(t);
        }
    }
}
