/*
 * Handles a tap on the charge-method selection screen's service credit card option. After the
 * shared debounce check, it records SERVICE_CREDIT_CARD_CHARGE as the model's cardInfo and passes
 * the same setting to SelectChargeMethod.dispatchChargeMethod. Each tap first gives SdkInitializer
 * an invocation from ON_CLICK_TARGET, and any Throwable in the guarded block is reported to
 * ErrorReporter.
 */
package app.charge.listeners;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod;
import payment.model.ChargeSetting;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import app.crash.ErrorReporter;

public final class SelectChargeMethodServiceCardClickListener implements View.OnClickListener {

    public static final Invocation.InvocationTarget ON_CLICK_TARGET;

    public final SelectChargeMethod selectMethod;

    static {
        SignatureFactory factory = new SignatureFactory(SelectChargeMethodServiceCardClickListener.class, "SelectChargeMethod.java");
        ON_CLICK_TARGET = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod$3", "android.view.View", "v", "void"));
    }

    public SelectChargeMethodServiceCardClickListener(SelectChargeMethod selectMethod) {
        this.selectMethod = selectMethod;
    }

    @Override
    public final void onClick(View _view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(ON_CLICK_TARGET, this, this, _view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                SelectChargeMethod this_ = this.selectMethod;
                // Written to the model before the dispatch, so the choice is recorded even if
                // dispatchChargeMethod throws.
                this_.model.cardInfo = ChargeSetting.SERVICE_CREDIT_CARD_CHARGE;
                SelectChargeMethod.dispatchChargeMethod(this_, ChargeSetting.SERVICE_CREDIT_CARD_CHARGE);
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // With stored 15000 and now 14000 after a clock change, the stored time
                    // becomes 13500 and lies behind the clock again.
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }
        } catch (Throwable exception) {
            // Reported failures end the tap without rethrowing, so the screen remains as it was.
            ErrorReporter.getInstance().report(exception);
        }
    }
}
