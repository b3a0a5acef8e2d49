/*
 * Handles the click on the auto-charge cancel selection screen by starting
 * ChargeMethodFlow.fetchChargeMethods. Before that it applies the same
 * DoubleTapAspect.lastClickTime throttle the other listeners in this package use. The request
 * state bundles the target, its model body and a new ChargeMethodResultHandler for that target.
 * Any Throwable raised while starting the fetch is reported to ErrorReporter.
 */
package jp.belvevio.edyapp.android.view.autocharge;

import app.aspect.DoubleTapAspect;

import app.autocharge.ChargeMethodFlow;

import util.ClickGuard;

import android.view.View;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import app.crash.ErrorReporter;

import tracking.ClickTracker;

public final class SelectAutoChargeSettingCancelClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget CLICK_JOIN_POINT;

    public final SelectAutoChargeSettingCancel fragment;

    static {
        SignatureFactory factory = new SignatureFactory(SelectAutoChargeSettingCancelClickListener.class, "SelectAutoChargeSettingCancel.java");
        CLICK_JOIN_POINT = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.autocharge.SelectAutoChargeSettingCancel$1",
                "android.view.View", "v", "void"));
    }

    public SelectAutoChargeSettingCancelClickListener(SelectAutoChargeSettingCancel target) {
        fragment = target;
    }

    @Override
    public final void onClick(View view) {
        ClickTracker.track(SignatureFactory.makeJoinPoint(CLICK_JOIN_POINT, this, this, view));
        try {
            // Ignore clicks that follow the previous one too closely; recover if the clock went backwards
            if (ClickGuard.isClickAllowed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                SelectAutoChargeSettingCancel target = fragment;
                // A new handler and request state are built on every accepted click. The stamp is
                // set before this call, so a second click soon after already sees the updated
                // time.
                ChargeMethodFlow.fetchChargeMethods(new ChargeMethodFlow.ChargeRequestState(target, target.model.body, new SelectAutoChargeSettingCancel.ChargeMethodResultHandler(target)));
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
