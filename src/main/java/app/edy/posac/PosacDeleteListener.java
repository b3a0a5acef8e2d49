/*
 * Click handler on PosacSettingDelete. After the shared DoubleTapAspect click-time check passes,
 * it logs the posac cancel event and calls startSetting(false) on the activity, the opposite flag
 * to the apply screen's startSetting(true). Throwables are caught and recorded.
 */
package app.edy.posac;

import app.analytics.params.Analytics;
import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;

import android.view.View;

import jp.belvevio.edyapp.android.view.posac.PosacSettingDelete;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class PosacDeleteListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final PosacSettingDelete activity;

    static {
        SignatureFactory signatureFactory = new SignatureFactory(PosacDeleteListener.class, "PosacSettingDelete.java");
        // Describes PosacSettingDelete$1's onClick(View), the target of each invocation record.
        joinPoint = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.posac.PosacSettingDelete$1", "android.view.View", "v", "void"));
    }

    public PosacDeleteListener(PosacSettingDelete settingDelete) {
        this.activity = settingDelete;
    }

    @Override
    public final void onClick(View view) {
        // Runs on every click, before the time check decides whether to act.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // Set before startSetting, so a second tap during a slow start is measured from
                // now.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                Analytics.trackEvent("[Android_app]posac:cancel", "posac_cancel");
                activity.startSetting(false);
            } else {
                long currentTime = System.currentTimeMillis();
                // The clock went back: keep the last click time from lying in the future.
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // Example: stored 12,000 ms and clock 11,000 ms gives a stored time of 10,500
                    // ms.
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().recordException(e);
        }
    }
}
