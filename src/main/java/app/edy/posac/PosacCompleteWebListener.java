/*
 * Click handler on PosacSettingComplete that sits behind the shared DoubleTapAspect click-time
 * check. It logs the set-complete event with a page address label and opens a resource URL through
 * UrlLauncher's dialog. Unlike PosacCompleteTopListener, it ignores the activity's apply flag.
 * Throwables are recorded, not rethrown.
 */
package app.edy.posac;

import app.analytics.params.Analytics;
import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;

import android.view.View;

import jp.belvevio.edyapp.android.view.posac.PosacSettingComplete;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class PosacCompleteWebListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final PosacSettingComplete activity;

    static {
        SignatureFactory signatureFactory = new SignatureFactory(PosacCompleteWebListener.class, "PosacSettingComplete.java");
        // Points at PosacSettingComplete$2's onClick(View); built once when the class loads.
        joinPoint = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.posac.PosacSettingComplete$2", "android.view.View", "v", "void"));
    }

    public PosacCompleteWebListener(PosacSettingComplete settingComplete) {
        this.activity = settingComplete;
    }

    @Override
    public final void onClick(View view) {
        PosacSettingComplete settingComplete = this.activity;
        // Given the invocation record before the debounce, so rejected clicks reach it too.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // Stamped first, so the time check for any next click starts from now.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                Analytics.trackEvent("[Android_app]posac:set:comp", "https://prepaid.example/howto/card/charge/autocharge/store/?scid=wi_202105_posac_store");
                UrlLauncher.openUrlWithDialog(settingComplete, settingComplete.getString(2131756234), null);
            } else {
                long currentTime = System.currentTimeMillis();
                // The clock went back: keep the last click time from lying in the future.
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // A clock moved back from 3,000 ms to 2,400 ms stores 1,900 ms.
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().recordException(e);
        }
    }
}
