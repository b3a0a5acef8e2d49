/*
 * Handles the intro button on RppUpDownInput. It runs the SdkInitializer hook with the click's
 * invocation record, then the shared double-tap check. An accepted tap logs an analytics event and
 * shows a popup built from a layout and view resource, with cancelable set off. Throwables are
 * recorded with ErrorReporter instead of crashing the click.
 */
package app.rpp;

import android.view.View;

import app.analytics.params.Analytics;
import app.autocharge3.SdkInitializer;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.dialog.PopupDialogFragment;
import app.popup.DialogOptions;
import app.crash.ErrorReporter;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;
import reflect.signature.Invocation.InvocationTarget;
import reflect.signature.SignatureFactory;

/*
 * イントロ表示ボタンのリスナー定義
 */
public final class IntroClickListener implements View.OnClickListener {

    public static final InvocationTarget onClickJoinPoint;
    public final RppUpDownInput input;

    public IntroClickListener(RppUpDownInput input) {
        this.input = input;
    }

    static {
        SignatureFactory factory = new SignatureFactory(
                IntroClickListener.class, "RppUpDownInput.java");
        onClickJoinPoint =
                factory.createMethodExecution(
                        factory.parseMethod(
                                "1",
                                "onClick",
                                "jp.belvevio.edyapp.android.view.rpp.RppUpDownInput$1",
                                "android.view.View", "view", "void"));
    }

    @Override
    public final void onClick(View view) {
        SdkInitializer.initialize(
                SignatureFactory.createInvocationWithArg(onClickJoinPoint, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();

                RppUpDownInput input = this.input;
                // The event name is fixed; the null first and last arguments are passed as they
                // stand.
                Analytics.trackEvent(null, "[Android_app]reo:intro", null);
                DialogOptions options = new DialogOptions();
                options.layoutId = 2131493179;
                options.viewId = 2131297233;
                options.cancelable = false;
                // The popup is shown on the input screen itself.
                PopupDialogFragment.show(input, options);

            } else {
                // A stored time later than now, after the clock moves back, is replaced by now
                // minus 500 ms.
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
