/*
 * Handles a click that leads to choosing a charge method, using the charge method result already
 * held in the activity's model rather than fetching a new one. If that result carries UUC card
 * charge info flagged as reset, the user first sees an alert filled in by ChargeMethodHelper with
 * a ChargeMethodResultCallback. Otherwise that callback receives the result at once. onClick
 * shares the DoubleTapAspect.lastClickTime throttle with the other listeners in this package and
 * reports any Throwable to ErrorReporter.
 */
package jp.belvevio.edyapp.android.view.autocharge;

import app.aspect.DoubleTapAspect;

import util.ClickGuard;

import app.charge2.ChargeMethodHelper;

import app.dialog.ProgressDialogFragment;

import app.dialog.StandardAlertDialogFragment;

import android.view.View;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;

import model.ChargeMethodHolder;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import app.crash.ErrorReporter;

import tracking.ClickTracker;

import params.DialogParams;

public final class LeadToSelectChargeMethodClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget CLICK_JOIN_POINT;

    public final LeadToSelectChargeMethod target;

    static {
        SignatureFactory factory = new SignatureFactory(LeadToSelectChargeMethodClickListener.class, "LeadToSelectChargeMethod.java");
        CLICK_JOIN_POINT = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.autocharge.LeadToSelectChargeMethod$1",
                "android.view.View", "v", "void"));
    }

    public LeadToSelectChargeMethodClickListener(LeadToSelectChargeMethod activity) {
        target = activity;
    }

    public static final void handleClick(LeadToSelectChargeMethodClickListener clickListener) {
        LeadToSelectChargeMethod activity = clickListener.target;
        // body.chargeMethod is dereferenced without a null check, so this click path requires the
        // model to already hold a charge method result.
        ChargeMethodHolder.ChargeMethodBody body = activity.model.body;
        LeadToSelectChargeMethod.ChargeMethodResultCallback callback = new LeadToSelectChargeMethod.ChargeMethodResultCallback();
        new WeakReference<>(activity);
        ChargeGetChargeMethodResultBean result = body.chargeMethod;
        // A reset charge setting has to be confirmed in a dialog first
        if (result.getUucCardChargeInfo() != null && result.getUucCardChargeInfo().isChargeSettingReset()) {
            DialogParams params = new DialogParams();
            ChargeMethodHelper.fillChargeErrorDialog(params, activity, callback, result);
            // Any progress dialog on the activity is dismissed before the alert is shown in place
            // of the current dialog.
            ProgressDialogFragment.dismiss(activity);
            StandardAlertDialogFragment.showReplacing(activity, params);
        } else {
            // Without the reset flag the result is passed on directly, to the same callback
            // instance the alert path gives to ChargeMethodHelper.
            callback.onChargeMethodResult(activity, result);
        }
    }

    @Override
    public final void onClick(View view) {
        ClickTracker.track(SignatureFactory.makeJoinPoint(CLICK_JOIN_POINT, this, this, view));
        try {
            // Ignore clicks that follow the previous one too closely; recover if the clock went backwards
            if (ClickGuard.isClickAllowed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                handleClick(this);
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
