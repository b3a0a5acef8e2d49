/*
 * Click handler on PosacSettingApply. Once the shared DoubleTapAspect.lastClickTime check passes,
 * it logs the posac set event and calls startSetting(true) on the activity; throwables go to
 * ErrorReporter.
 */
package app.edy.posac;

import app.analytics.params.Analytics;
import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;

import android.view.View;

import jp.belvevio.edyapp.android.view.posac.PosacSettingApply;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class PosacApplyRetryListener implements View.OnClickListener {
    public final PosacSettingApply activity;
    public static final Invocation.InvocationTarget joinPoint;

    static {
        SignatureFactory signatureFactory = new SignatureFactory(PosacApplyRetryListener.class, "PosacSettingApply.java");
        // Names PosacSettingApply$3's onClick(View) for the invocation record passed to
        // SdkInitializer on each click.
        joinPoint = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.posac.PosacSettingApply$3", "android.view.View", "v", "void"));
    }

    public PosacApplyRetryListener(PosacSettingApply settingApply) {
        this.activity = settingApply;
    }

    @Override
    public final void onClick(View view) {
        // Runs before the double-tap check, so it is reached for every click, including rejected
        // ones.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // Updated before startSetting, so a repeat click during setup is measured from
                // this moment.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                Analytics.trackEvent("[Android_app]posac:set", "posac_set_act");
                activity.startSetting(true);
            } else {
                long currentTime = System.currentTimeMillis();
                // The clock went back: keep the last click time from lying in the future.
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // With the last click at 5,000 ms and the clock at 4,200 ms, the stored time
                    // drops to 3,700 ms.
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().recordException(e);
        }
    }
}
