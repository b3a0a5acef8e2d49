/*
 * Handles a tap on the ChargeConfigRidCompleteInitLock screen. Once the shared last-click guard
 * accepts the tap, an analytics event is logged, the top page is started and the screen is
 * finished. Rejected taps only correct the shared time when the clock has gone backwards. Any
 * failure in the body is recorded rather than thrown.
 */
package app.charge.listeners;

import android.app.Activity;
import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.analytics.params.Analytics;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import toppage.TopPageParams.TopPageTransition;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRidCompleteInitLock;
import jp.belvevio.edyapp.android.view.top.TopPage;
import reflect.signature.Invocation.InvocationTarget;
import reflect.signature.SignatureFactory;

public final class RidCompleteLockListener implements View.OnClickListener {
    public static final InvocationTarget clickTrace;

    static {
        SignatureFactory factory = new SignatureFactory(RidCompleteLockListener.class, "ChargeConfigRidCompleteInitLock.java");
        clickTrace = factory.makeInvocationTarget(factory.makeMethodSignature("1", "onClick", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRidCompleteInitLock$1", "android.view.View", "v", "void"));
    }

    public final ChargeConfigRidCompleteInitLock screen;

    public RidCompleteLockListener(ChargeConfigRidCompleteInitLock lock) {
        this.screen = lock;
    }

    @Override
    public final void onClick(View view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(clickTrace, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                // The event is sent before navigation, so it is logged even if starting the top
                // page then fails.
                Analytics.trackEvent("[Android_app]charge_setting_comp_lock", "setting_charge_lock_top");
                Activity activity = this.screen;
                InvocationTarget target = ChargeConfigRidCompleteInitLock.ON_CREATE_SITE;
                activity.getClass();
                TopPage.startTopPage(activity, new TopPageTransition(), false);
                // finish() runs after startTopPage, so the top page is launched from a live
                // activity before this screen closes.
                activity.finish();
            } else {
                long time = System.currentTimeMillis();
                // The clock went back: move the last click time behind now
                if (time < DoubleTapAspect.lastClickTime) {
                    // For example, a last click at 20000 with the clock now reading 19000 becomes
                    // 18500, so the next tap is judged against a past time.
                    DoubleTapAspect.lastClickTime = time - 500;
                }
            }
        } catch (Throwable th) {
            ErrorReporter.getInstance().recordException(th);
        }
    }
}
