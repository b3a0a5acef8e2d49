/*
 * Resets the charge input when clicked. ClickLogger records the click, and if the shared
 * DoubleTapAspect.lastClickTime gate lets it through, the listener writes new values into three
 * LiveData fields of the fragment's view model. Throwables from the gate or from the updates go to
 * ErrorReporter.
 */
package app.charge.dialog;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import app.trace.ClickLogger;

import android.view.View;

import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment;
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputViewModel;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class ChargeResetClickListener implements View.OnClickListener {
	
	public static final Invocation.InvocationTarget clickJoinPoint;
	
	public final ChargeInputFragment fragment;
	
	static {
		SignatureFactory factory = new SignatureFactory(ChargeResetClickListener.class, "ChargeInputFragment.java");
		clickJoinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment$6", "android.view.View", "v", "void"));
	}
	
	public ChargeResetClickListener(ChargeInputFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		Invocation joinPoint = SignatureFactory.createInvocationWithArg(clickJoinPoint, this, this, v);
		ClickLogger.log(joinPoint);
		try {
			if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
				DoubleTapAspect.lastClickTime = System.currentTimeMillis();
				// back to the initial state: no error, initial balance, zero amount
				ChargeInputViewModel viewModel = fragment.viewModel;
				// CHARGE_OK is the value that ChargeResultObserver answers by hiding the error
				// view. LiveData setValue must run on the main thread, which is where click
				// callbacks arrive.
				viewModel.getChargeResult().setValue(ChargeInputViewModel.ChargeResult.CHARGE_OK);
				// The balance comes from getBalanceStep. Setting it reaches
				// ChargeBalanceObserver's colors, sizes and validation wherever that observer
				// watches this field.
				Integer initialBalance = viewModel.getBalanceStep();
				viewModel.getEdyBalance().setValue(initialBalance);
				Integer zero = 0;
				// A zero amount is exactly what ChargeEnabledPredicate treats as invalid.
				viewModel.getChargeAmount().setValue(zero);
			} else {
				long currentTimeMillis = System.currentTimeMillis();
				if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
					DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
				}
			}
		} catch (Throwable e) {
			ErrorReporter.getInstance().report(e);
		}
	}
	
}
