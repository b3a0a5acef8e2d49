/*
 * Handles the charge-completion screen's button that returns to the top page. After the shared
 * debounce check, it starts the top page with a default TopPageTransition, with no action or label
 * set, and finishes the completion screen. Each tap first passes an invocation from
 * ON_CLICK_TARGET to SdkInitializer, and errors in the guarded block go to ErrorReporter.
 */
package app.charge.listeners;

import android.app.Activity;
import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigComplete;
import jp.belvevio.edyapp.android.view.top.TopPage;
import toppage.TopPageParams;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import app.crash.ErrorReporter;

public final class ChargeConfigCompleteTopClickListener implements View.OnClickListener {

    public static final Invocation.InvocationTarget ON_CLICK_TARGET;

    public final ChargeConfigComplete complete;

    static {
        SignatureFactory factory = new SignatureFactory(ChargeConfigCompleteTopClickListener.class, "ChargeConfigComplete.java");
        ON_CLICK_TARGET = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigComplete$2", "android.view.View", "v", "void"));
    }

    public ChargeConfigCompleteTopClickListener(ChargeConfigComplete complete) {
        this.complete = complete;
    }

    @Override
    public final void onClick(View _view) {
        // Read before SdkInitializer and the debounce check, so the field is read even on taps
        // that are then ignored.
        Activity activity = this.complete;
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(ON_CLICK_TARGET, this, this, _view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                TopPageParams.TopPageTransition transition = new TopPageParams.TopPageTransition();
                TopPage.startTopPage(activity, transition, false);
                // Finishing after the start drops this screen from the back stack.
                activity.finish();
            } else {
                long currentTime = System.currentTimeMillis();
                // A clock set backwards would leave the stored time in the future. With stored
                // 5000 and now 4000, it becomes 3500.
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }
        } catch (Throwable exception) {
            ErrorReporter.getInstance().report(exception);
        }
    }
}
