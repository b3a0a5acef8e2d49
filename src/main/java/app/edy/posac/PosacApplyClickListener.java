/*
 * Click handler for the PosacSettingApply screen. It first hands an invocation record to
 * SdkInitializer. It then accepts the click only if ViewHelpers.hasElapsed passes for the shared
 * DoubleTapAspect.lastClickTime, and if so logs an analytics event and opens a URL string resource
 * through UrlLauncher with a dialog. Any throwable is recorded, not rethrown.
 */
package app.edy.posac;

import app.analytics.params.Analytics;
import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;

import android.view.View;

import jp.belvevio.edyapp.android.view.posac.PosacSettingApply;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class PosacApplyClickListener implements View.OnClickListener {
    public final PosacSettingApply activity;
    public static final Invocation.InvocationTarget joinPoint;
    static {
        SignatureFactory signatureFactory = new SignatureFactory(PosacApplyClickListener.class, "PosacSettingApply.java");
        // Built once per class load; describes the onClick(View) method that each invocation
        // record refers to.
        joinPoint = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.posac.PosacSettingApply$1", "android.view.View", "v", "void"));
    }

    public PosacApplyClickListener(PosacSettingApply posacSettingApply) {
        this.activity = posacSettingApply;
    }

    @Override
    public final void onClick(View view) {
        PosacSettingApply posacSettingApply = this.activity;
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // Stamped before the action, so the next click is tested against this new time.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                Analytics.trackEvent("[Android_app]posac:set", "https://prepaid.example/howto/card/charge/autocharge/?scid=wi_202105_posac");
                UrlLauncher.openUrlWithDialog(posacSettingApply, posacSettingApply.getString(2131756213), null);
            } else {
                long currentTime = System.currentTimeMillis();
                // The clock went back: keep the last click time from lying in the future.
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // Example: last click 10,000 ms and clock now 9,000 ms gives a stored time of
                    // 8,500 ms.
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }
        } catch (Throwable e) {
            // Errors from analytics or launching end here, so the click never throws into the view
            // system.
            ErrorReporter.getInstance().recordException(e);
        }
    }
}
