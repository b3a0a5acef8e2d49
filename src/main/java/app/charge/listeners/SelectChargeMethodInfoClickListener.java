/*
 * Handles a tap on the charge-method selection screen that shows an information popup. After the
 * shared debounce check, it picks one of two layout resources from the model's chargeKind and sets
 * the view id. It marks the dialog not cancelable and shows it with PopupDialogFragment.show. Each
 * tap first hands SdkInitializer an invocation from ON_CLICK_TARGET, and any Throwable in the
 * guarded part goes to ErrorReporter.
 */
package app.charge.listeners;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.dialog.PopupDialogFragment;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod;
import payment.model.RegistrationResult;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import app.crash.ErrorReporter;
import app.popup.DialogOptions;

public final class SelectChargeMethodInfoClickListener implements View.OnClickListener {

    public static final Invocation.InvocationTarget ON_CLICK_TARGET;

    public final SelectChargeMethod selectMethod;

    static {
        SignatureFactory factory = new SignatureFactory(SelectChargeMethodInfoClickListener.class, "SelectChargeMethod.java");
        ON_CLICK_TARGET = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod$1", "android.view.View", "view", "void"));
    }

    public SelectChargeMethodInfoClickListener(SelectChargeMethod selectMethod) {
        this.selectMethod = selectMethod;
    }

    @Override
    public final void onClick(View _view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(ON_CLICK_TARGET, this, this, _view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                // A new options object is built on every tap, so no settings carry over from an
                // earlier popup.
                DialogOptions dialogOptions = new DialogOptions();
                SelectChargeMethod this_ = this.selectMethod;
                // Only RegistrationResult.OK selects the first layout. Any other value, including
                // null, selects the second.
                if (this_.model.detail.chargeKind == RegistrationResult.OK) {
                    dialogOptions.layoutId = 2131492955;
                } else {
                    dialogOptions.layoutId = 2131492956;
                }

                dialogOptions.viewId = 2131296627;
                // The popup is requested as not cancelable, so closing it is left to the popup's
                // own layout.
                dialogOptions.cancelable = false;
                PopupDialogFragment.show(this_, dialogOptions);
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // A backward clock change, for example stored 6000 and now 5000, resets the
                    // stored time to 4500.
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }
        } catch (Throwable exception) {
            ErrorReporter.getInstance().report(exception);
        }
    }
}
