/*
 * Click handler on PosacSettingError. Once the shared DoubleTapAspect time check passes, it logs
 * the set not-set event with a page address label and opens a URL string resource through
 * UrlLauncher's dialog. It does not read the activity's apply flag. Throwables are recorded.
 */
package app.edy.posac;

import app.analytics.params.Analytics;
import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;

import android.view.View;

import jp.belvevio.edyapp.android.view.posac.PosacSettingError;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class PosacErrorWebListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final PosacSettingError activity;

    static {
        SignatureFactory signatureFactory = new SignatureFactory(PosacErrorWebListener.class, "PosacSettingError.java");
        // Targets PosacSettingError$1's onClick(View); created once per class load.
        joinPoint = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.posac.PosacSettingError$1", "android.view.View", "v", "void"));
    }

    public PosacErrorWebListener(PosacSettingError settingError) {
        activity = settingError;
    }

    @Override
    public final void onClick(View view) {
        PosacSettingError errorActivity = activity;
        // Called for every click, debounced or not, because it precedes the time check.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // Written before the URL opens, so the next click is timed from here.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                Analytics.trackEvent("[Android_app]posac:set:no_enavi_set", "https://card.example/members/auto/input.xhtml?scid=wi_202105_posac_set_2");
                UrlLauncher.openUrlWithDialog(errorActivity, errorActivity.getString(2131756207), null);
            } else {
                long currentTime = System.currentTimeMillis();
                // The clock went back: keep the last click time from lying in the future.
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // From 4,000 ms back to 3,100 ms, the stored time becomes 2,600 ms.
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().recordException(e);
        }
    }
}
