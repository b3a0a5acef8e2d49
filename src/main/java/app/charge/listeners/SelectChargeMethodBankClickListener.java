/*
 * Handles a tap on the charge-method selection screen's bank option. After the shared debounce
 * check, it records BANK_CHARGE as the model's cardInfo and calls
 * SelectChargeMethod.dispatchChargeMethod with the same setting. Each tap first gives
 * SdkInitializer an invocation from ON_CLICK_TARGET, and any Throwable in the guarded block goes
 * to ErrorReporter.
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

public final class SelectChargeMethodBankClickListener implements View.OnClickListener {

    public static final Invocation.InvocationTarget ON_CLICK_TARGET;

    public final SelectChargeMethod selectMethod;

    static {
        SignatureFactory factory = new SignatureFactory(SelectChargeMethodBankClickListener.class, "SelectChargeMethod.java");
        ON_CLICK_TARGET = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod$4", "android.view.View", "v", "void"));
    }

    public SelectChargeMethodBankClickListener(SelectChargeMethod selectMethod) {
        this.selectMethod = selectMethod;
    }

    @Override
    public final void onClick(View _view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(ON_CLICK_TARGET, this, this, _view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                SelectChargeMethod this_ = this.selectMethod;
                // The model is updated before the dispatch, so the choice is kept on the model
                // even if the dispatch throws.
                this_.model.cardInfo = ChargeSetting.BANK_CHARGE;
                SelectChargeMethod.dispatchChargeMethod(this_, ChargeSetting.BANK_CHARGE);
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // With the clock moved back, for example stored 12000 and now 11000, the
                    // stored time becomes 10500.
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }
        } catch (Throwable exception) {
            // Caught failures are reported, not rethrown, so the screen stays as it was.
            ErrorReporter.getInstance().report(exception);
        }
    }
}
