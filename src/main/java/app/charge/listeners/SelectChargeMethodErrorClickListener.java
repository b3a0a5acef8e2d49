/*
 * Handles a tap on the charge-method selection screen that opens a web address. After the shared
 * debounce check, it reads a string resource from the screen and passes it to
 * UrlLauncher.openUrlWithDialog with a null third argument. Each tap first gives SdkInitializer an
 * invocation from ON_CLICK_TARGET, and errors in the guarded block are reported to ErrorReporter.
 */
package app.charge.listeners;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import app.crash.ErrorReporter;

public final class SelectChargeMethodErrorClickListener implements View.OnClickListener {

    public static final Invocation.InvocationTarget ON_CLICK_TARGET;

    public final SelectChargeMethod selectMethod;

    static {
        SignatureFactory factory = new SignatureFactory(SelectChargeMethodErrorClickListener.class, "SelectChargeMethod.java");
        ON_CLICK_TARGET = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod$5", "android.view.View", "v", "void"));
    }

    public SelectChargeMethodErrorClickListener(SelectChargeMethod selectMethod) {
        this.selectMethod = selectMethod;
    }

    @Override
    public final void onClick(View _view) {
        // Read before SdkInitializer and the debounce check, so this happens even for taps that
        // are then ignored.
        SelectChargeMethod this_ = this.selectMethod;
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(ON_CLICK_TARGET, this, this, _view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                // The address is fetched at tap time from the screen's resources.
                String url = this_.getString(2131756519);
                UrlLauncher.openUrlWithDialog(this_, url, null);
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // If the stored time is ahead, for example 4000 against 3000, it becomes 2500
                    // so later checks compare against a past time.
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }
        } catch (Throwable exception) {
            ErrorReporter.getInstance().report(exception);
        }
    }
}
