/*
 * Click handler on PosacSettingApply. When the shared click-time check passes, it records the
 * posac set event with a page address as its second value and opens a page from a string resource
 * through UrlLauncher's dialog flow. Throwables go to ErrorReporter.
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

public final class PosacApplyWebClickListener implements View.OnClickListener {
    public final PosacSettingApply activity;
    public static final Invocation.InvocationTarget joinPoint;

    static {
        SignatureFactory signatureFactory = new SignatureFactory(PosacApplyWebClickListener.class, "PosacSettingApply.java");
        // Describes PosacSettingApply$2's onClick(View); computed once and reused by every click.
        joinPoint = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.posac.PosacSettingApply$2", "android.view.View", "v", "void"));
    }

    public PosacApplyWebClickListener(PosacSettingApply settingApply) {
        this.activity = settingApply;
    }

    @Override
    public final void onClick(View view) {
        PosacSettingApply webActivity = this.activity;
        // Also runs for debounced clicks, since it comes before the elapsed-time test.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                Analytics.trackEvent("[Android_app]posac:set", "https://card.example/members/auto/input.xhtml?scid=wi_202105_posac_set_1");
                // Passes null as the third argument; the URL is looked up from resources at click
                // time.
                UrlLauncher.openUrlWithDialog(webActivity, webActivity.getString(2131756214), null);
            } else {
                long currentTime = System.currentTimeMillis();
                // The clock went back: keep the last click time from lying in the future.
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // A clock set back from 20,000 ms to 18,000 ms leaves the stored time at
                    // 17,500 ms.
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().recordException(e);
        }
    }
}
