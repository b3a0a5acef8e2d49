/*
 * Click handler on PosacSettingComplete that returns to the top page. After the shared debounce
 * check passes, it picks the analytics event from the activity's apply flag, then starts TopPage
 * with a fresh transition and false. Failures are recorded with ErrorReporter.
 */
package app.edy.posac;

import app.analytics.params.Analytics;
import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import toppage.TopPageParams;

import android.view.View;

import jp.belvevio.edyapp.android.view.posac.PosacSettingComplete;
import jp.belvevio.edyapp.android.view.top.TopPage;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class PosacCompleteTopListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final PosacSettingComplete activity;

    static {
        SignatureFactory signatureFactory = new SignatureFactory(PosacCompleteTopListener.class, "PosacSettingComplete.java");
        // Describes PosacSettingComplete$1's onClick(View) for the invocation record sent on every
        // click.
        joinPoint = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.posac.PosacSettingComplete$1", "android.view.View", "v", "void"));
    }

    public PosacCompleteTopListener(PosacSettingComplete settingComplete) {
        this.activity = settingComplete;
    }

    @Override
    public final void onClick(View view) {
        PosacSettingComplete settingComplete = this.activity;
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                // An apply value of true logs the set-complete event and false logs the
                // cancel-complete event; the event name and label both follow this one flag.
                boolean earn = settingComplete.apply;
                Analytics.trackEvent(earn ? "[Android_app]posac:set:comp" : "[Android_app]posac:cancel:comp", earn ? "posac_set_comp_top" : "posac_cancel_comp");
                // A new TopPageTransition is built for each click rather than shared.
                TopPage.startTopPage(settingComplete, new TopPageParams.TopPageTransition(), false);
            } else {
                long currentTime = System.currentTimeMillis();
                // The clock went back: keep the last click time from lying in the future.
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // Example: stored 7,000 ms and clock now 6,000 ms gives a stored time of 5,500
                    // ms.
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }
        } catch (Throwable e) {
            // Caught here so a failure in analytics or navigation does not escape the click
            // handler.
            ErrorReporter.getInstance().recordException(e);
        }
    }
}
