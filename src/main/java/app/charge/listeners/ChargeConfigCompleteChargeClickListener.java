/*
 * Handles the charge-completion screen's charge button. After the shared debounce check,
 * showChargeCompletion logs an analytics event and builds a TopPageTransition with action CHARGE
 * and the label from the screen model's detail. It then clears the initialized flag on the
 * ApplicationShareInfo singleton, starts the top page, and finishes the completion screen. Each
 * tap first gives SdkInitializer an invocation from ON_CLICK_TARGET, and any Throwable in the
 * guarded block goes to ErrorReporter.
 */
package app.charge.listeners;

import android.app.Activity;
import android.view.View;

import app.analytics.params.Analytics;
import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigComplete;
import jp.belvevio.edyapp.android.view.top.TopPage;
import toppage.TopPageParams;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import app.crash.ErrorReporter;

public final class ChargeConfigCompleteChargeClickListener implements View.OnClickListener {

    /**
     * Created once in the static block and passed with every tap's arguments to SdkInitializer.
     */
    public static final Invocation.InvocationTarget ON_CLICK_TARGET;

    public final ChargeConfigComplete complete;

    static {
        SignatureFactory factory = new SignatureFactory(ChargeConfigCompleteChargeClickListener.class, "ChargeConfigComplete.java");
        ON_CLICK_TARGET = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigComplete$1", "android.view.View", "v", "void"));
    }

    public ChargeConfigCompleteChargeClickListener(ChargeConfigComplete complete) {
        this.complete = complete;
    }

    /**
     * Static and reads only listener.complete, so a null listener or a model without detail
     * throws. When called from onClick, that exception is caught and reported.
     */
    public static final void showChargeCompletion(ChargeConfigCompleteChargeClickListener listener) {
        Analytics.logEvent("[Android_app]charge_setting_comp", "setting_charge_charge");
        TopPageParams.TopPageTransition transition = new TopPageParams.TopPageTransition();
        transition.action = TopPageParams.TopPageTransition.TransactionAction.CHARGE;
        ChargeConfigComplete complete = listener.complete;
        // The label comes from the completion screen's model, so the top page receives whatever
        // detail that screen was opened with.
        transition.label = complete.model.detail.label;
        Invocation.InvocationTarget unusedTarget = TopPage.onCreateJoinPoint;
        // Cleared before the top page starts, so the flag is already false when that screen is
        // created.
        ApplicationShareInfo.getInstance().initialized = false;
        Activity activity = complete;
        TopPage.startTopPage(activity, transition, false);
        // Finished after starting the top page, so the completion screen does not stay on the back
        // stack.
        activity.finish();
    }

    @Override
    public final void onClick(View _view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(ON_CLICK_TARGET, this, this, _view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                showChargeCompletion(this);
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // If the clock went back, for example stored 20000 and now 18000, the stored
                    // time becomes 17500 and is behind the clock again.
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }
        } catch (Throwable exception) {
            ErrorReporter.getInstance().report(exception);
        }
    }
}
