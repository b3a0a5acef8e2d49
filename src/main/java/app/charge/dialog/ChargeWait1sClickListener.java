/*
 * Adds 1000 to the charge amount through addCharge on the fragment's view model, but only for
 * clicks that ViewHelpers.hasElapsed accepts against the shared DoubleTapAspect.lastClickTime.
 * Each click is logged first. Accepted clicks restamp that shared time, which the other charge
 * listeners read too, and any throwable goes to ErrorReporter.
 */
package app.charge.dialog;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import app.trace.ClickLogger;

import android.view.View;

import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class ChargeWait1sClickListener implements View.OnClickListener {
	
	public static final Invocation.InvocationTarget clickJoinPoint;
	
	public final ChargeInputFragment fragment;
	
	static {
		SignatureFactory factory = new SignatureFactory(ChargeWait1sClickListener.class, "ChargeInputFragment.java");
		clickJoinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment$2", "android.view.View", "v", "void"));
	}
	
	public ChargeWait1sClickListener(ChargeInputFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		Invocation joinPoint = SignatureFactory.createInvocationWithArg(clickJoinPoint, this, this, v);
		ClickLogger.log(joinPoint);
		try {
			// The amount is added only on this branch, so a rejected click changes nothing but,
			// possibly, the stamp.
			if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
				DoubleTapAspect.lastClickTime = System.currentTimeMillis();
				fragment.viewModel.addCharge(1000);
			} else {
				long currentTimeMillis = System.currentTimeMillis();
				if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
					// For example, a stamp of 5,000 with the clock at 4,200 becomes 3,700, so a
					// clock that ran backwards cannot leave the stamp in the future.
					DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
				}
			}
		} catch (Throwable e) {
			ErrorReporter.getInstance().report(e);
		}
	}
}
