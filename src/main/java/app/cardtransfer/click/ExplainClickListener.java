/*
 * Click handler for the first listener on the explanation screen. It shows a popup through
 * PopupDialogFragment instead of navigating. It shares the repeat-tap filter on the static
 * DoubleTapAspect.lastClickTime with the other listeners and reports any Throwable to
 * ErrorReporter.
 */
package app.cardtransfer.click;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import app.dialog.PopupDialogFragment;
import app.popup.DialogOptions;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtExplain;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class ExplainClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget JOIN_POINT;

    static {
        SignatureFactory factory = new SignatureFactory(ExplainClickListener.class, "CbtExplain.java");
        Invocation.InvocationTarget joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtExplain$1", "android.view.View", "v", "void"));
        JOIN_POINT = joinPoint;
    }

    public final CbtExplain activity;

    public ExplainClickListener(CbtExplain activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(JOIN_POINT, this, this, v));
        try {
            if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // Tap ignored; pull the stored time back if the clock went backwards.
                long lastClick = System.currentTimeMillis();
                if (lastClick < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = lastClick - 500;
                    return;
                }
                return;
            }
            // Stored before the popup is built, so a quick second tap is checked against this
            // tap's time.
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();

            // layoutId and viewId are literal ints, so a change to whatever they refer to causes
            // no compile error here.
            DialogOptions options = new DialogOptions();
            options.layoutId = 2131492922;
            options.viewId = 2131297206;
            options.cancelable = true;
            PopupDialogFragment.show(activity, options);
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }
}
