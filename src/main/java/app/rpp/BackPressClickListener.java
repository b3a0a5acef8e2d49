/*
 * Handles the back button on RppUpDownComplete. A static block builds an invocation record for
 * onClick once. Each click passes that record to SdkInitializer.initialize, then calls
 * onBackPressed only when ViewHelpers.hasElapsed accepts the shared DoubleTapAspect.lastClickTime.
 * Anything thrown after initialize is recorded with ErrorReporter and not rethrown.
 */
package app.rpp;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownComplete;
import reflect.signature.Invocation.InvocationTarget;
import reflect.signature.SignatureFactory;

/*
 * 戻るボタン追加部分のリスナー定義
 */
public final class BackPressClickListener implements View.OnClickListener {

    public static final InvocationTarget onClickJoinPoint;
    public final RppUpDownComplete activity;

    public BackPressClickListener(RppUpDownComplete activity) {
        this.activity = activity;
    }

    static {
        SignatureFactory factory = new SignatureFactory(
                BackPressClickListener.class, "RppUpDownComplete.java");
        onClickJoinPoint =
                factory.createMethodExecution(
                        factory.parseMethod(
                                "1",
                                "onClick",
                                "jp.belvevio.edyapp.android.view.rpp.RppUpDownComplete$1",
                                "android.view.View", "v", "void"));
    }

    @Override
    public final void onClick(View view) {
        SdkInitializer.initialize(
                SignatureFactory.createInvocationWithArg(onClickJoinPoint, this, this, view));
        try {
            // An accepted tap stamps the shared time before acting, so taps that follow, on any
            // listener using it, are refused until hasElapsed passes again.
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                this.activity.onBackPressed();
            } else {
                long currentTime = System.currentTimeMillis();
                // If the clock has moved back below the stored time, the stamp is pulled to 500 ms
                // before now, so a later time never blocks taps for good; for example, stored
                // 10,000 and now 9,000 gives 8,500.
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }

        } catch (Throwable throwable) {
            ErrorReporter.getInstance().recordException(throwable);
        }
    }
}
