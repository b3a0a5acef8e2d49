/*
 * Handles the help button on RppUpDownInput. It runs the SdkInitializer hook with the click's
 * invocation record, then the shared double-tap check. An accepted tap loads the help address from
 * a string resource and opens it through UrlLauncher.openUrlWithDialog. Errors are recorded and
 * not rethrown.
 */
package app.rpp;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;
import reflect.signature.Invocation.InvocationTarget;
import reflect.signature.SignatureFactory;

/*
 * ヘルプ表示ボタンのリスナー定義
 */
public final class HelpClickListener implements View.OnClickListener {

    public static final InvocationTarget onClickJoinPoint;
    public final RppUpDownInput input;

    public HelpClickListener(RppUpDownInput input) {
        this.input = input;
    }

    static {
        SignatureFactory factory = new SignatureFactory(HelpClickListener.class, "RppUpDownInput.java");
        onClickJoinPoint = factory.createMethodExecution(
                factory.parseMethod("1", "onClick",
                        "jp.belvevio.edyapp.android.view.rpp.RppUpDownInput$3",
                        "android.view.View", "v", "void"));
    }

    @Override
    public final void onClick(View view) {
        // Keeps the screen in a local for the resource lookup and the launcher call below.
        RppUpDownInput activityInstance = input;
        SdkInitializer.initialize(
                SignatureFactory.createInvocationWithArg(onClickJoinPoint, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();


                // The resource id fixes which string is opened; the null third argument is passed
                // on as is.
                String helpUrl = activityInstance.getString(2131756284);
                UrlLauncher.openUrlWithDialog(activityInstance, helpUrl, null);


            } else {
                // A stored time ahead of the clock is reset to 500 ms before now so taps are not
                // blocked.
                long currentTime = System.currentTimeMillis();
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }

        } catch (Throwable throwable) {
            ErrorReporter.getInstance().recordException(throwable);
        }
    }
}
