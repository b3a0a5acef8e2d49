/*
 * Handles a tap on the charge input screen. Once past the shared double-tap guard, it logs a
 * charge_select analytics event for the fragment's session and calls setPasswordAuth on
 * AutoChargeSettings with the fragment's context. It then refreshes the fragment's view with false
 * and has its input controller validate the fragment's pending task. The listener keeps only the
 * fragment it acts on, and any throwable from these steps is recorded instead of escaping the
 * click.
 */
package app.charge.dialog;

import advice.ClickAdvice;
import app.aspect.DoubleTapAspect;
import app.charge.AutoChargeSettings;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import app.analytics.params.Analytics;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.content.Context;
import android.view.View;

import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment;

public final class ChargeInputClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget CLICK_STATIC_PART;
    public final ChargeInputFragment fragment;

    // Describes this onClick for the click advice
    static {
        SignatureFactory factory = new SignatureFactory(ChargeInputClickListener.class, "ChargeInputFragment.java");
        CLICK_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment$9",
                "android.view.View", "view", "void"));
    }

    public ChargeInputClickListener(ChargeInputFragment chargeInputFragment) {
        this.fragment = chargeInputFragment;
    }

    @Override
    public final void onClick(View it) {
        ChargeInputFragment chargeInputFragment = this.fragment;
        // The advice runs before the try block, so it sees every tap, including those the guard
        // below then drops.
        ClickAdvice.beforeClick(SignatureFactory.makeInvocation(CLICK_STATIC_PART, this, this, it));
        try {
            // Ignore taps that follow the previous one too closely; pull the stored time back if the clock went backwards
            if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                long now = System.currentTimeMillis();
                if (now < DoubleTapAspect.lastClickTime) {
                    // Example: a stored time of 10,000 and a clock reading of 9,000 leave 8,500
                    // stored, which is earlier than the new clock reading.
                    DoubleTapAspect.lastClickTime = now - 500L;
                }
                return;
            }
            // This static field is shared with the other click listeners here, so this tap also
            // blocks quick taps on them.
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();
            Analytics.logEvent(chargeInputFragment.getSessionId(), "charge_select");
            Context context = chargeInputFragment.getContext();
            AutoChargeSettings.INSTANCE.setPasswordAuth(context);
            chargeInputFragment.updateView(false);
            chargeInputFragment.inputController.validate(chargeInputFragment.pendingTask);
        } catch (Throwable e) {
            ErrorReporter.getInstance().recordException(e);
        }
    }
}
