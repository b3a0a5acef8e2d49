/*
 * Click handler on PosacSettingError that goes back to the top page. Behind the shared click-time
 * check, it picks the analytics event from the activity's apply flag and starts TopPage with a new
 * transition and false. Throwables go to ErrorReporter.
 */
package app.edy.posac;

import app.analytics.params.Analytics;
import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import toppage.TopPageParams;

import android.view.View;

import jp.belvevio.edyapp.android.view.posac.PosacSettingError;
import jp.belvevio.edyapp.android.view.top.TopPage;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class PosacErrorTopListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final PosacSettingError activity;

    static {
        SignatureFactory signatureFactory = new SignatureFactory(PosacErrorTopListener.class, "PosacSettingError.java");
        // Describes PosacSettingError$2's onClick(View) for the invocation record given to
        // SdkInitializer on each click.
        joinPoint = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.posac.PosacSettingError$2", "android.view.View", "v", "void"));
    }

    public PosacErrorTopListener(PosacSettingError settingError) {
        activity = settingError;
    }

    @Override
    public final void onClick(View view) {
        PosacSettingError errorActivity = activity;
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                // A value of true selects the set variant of the not-set events and false the
                // cancel variant; the event name and label both follow this flag.
                boolean apply = errorActivity.apply;
                Analytics.trackEvent(apply ? "[Android_app]posac:set:no_enavi_set" : "[Android_app]posac:cancel:not_enavi_set", apply ? "posac_set_noset_top" : "posac_cancel_noset_top");
                // Each accepted click builds its own TopPageTransition.
                TopPage.startTopPage(errorActivity, new TopPageParams.TopPageTransition(), false);
            } else {
                long currentTime = System.currentTimeMillis();
                // The clock went back: keep the last click time from lying in the future.
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // Clock back from 9,500 ms to 9,000 ms: the stored time becomes 8,500 ms.
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }
        } catch (Throwable e) {
            // Keeps analytics or navigation errors from escaping onClick into the view system.
            ErrorReporter.getInstance().recordException(e);
        }
    }
}
