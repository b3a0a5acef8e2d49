/*
 * Handles a tap on the charge-method selection screen's Rakuten credit card option. After the
 * shared debounce check, it records RAKUTEN_CREDIT_CARD_CHARGE as the model's cardInfo. If
 * AutoChargeSettings reports auto-charge enabled, it shows a confirmation dialog whose positive
 * button carries a ChargeMethodRetryListener for that setting. Otherwise it calls the screen's
 * requestUserAuthorization directly. Each tap first gives SdkInitializer an invocation from
 * ON_CLICK_TARGET, and errors in the guarded block go to ErrorReporter.
 */
package app.charge.listeners;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.AutoChargeSettings;
import app.charge.ViewHelpers;
import app.dialog.StandardAlertDialogFragment;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod;
import payment.model.ChargeSetting;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import app.crash.ErrorReporter;
import params.DialogParams;

public final class SelectChargeMethodRakutenClickListener implements View.OnClickListener {

    public static final Invocation.InvocationTarget ON_CLICK_TARGET;

    public final SelectChargeMethod selectMethod;

    static {
        SignatureFactory factory = new SignatureFactory(SelectChargeMethodRakutenClickListener.class, "SelectChargeMethod.java");
        ON_CLICK_TARGET = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod$2", "android.view.View", "v", "void"));
    }

    public SelectChargeMethodRakutenClickListener(SelectChargeMethod selectMethod) {
        this.selectMethod = selectMethod;
    }

    @Override
    public final void onClick(View _view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(ON_CLICK_TARGET, this, this, _view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                SelectChargeMethod this_ = this.selectMethod;
                // Set before the branch, so the model holds the Rakuten setting in both branches,
                // even if the user then leaves the dialog without pressing positive.
                this_.model.cardInfo = ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE;
                if (AutoChargeSettings.isAutoChargeEnabled(this_)) {
                    // The listener receives the Rakuten setting when it is built, so the positive
                    // action does not depend on the model's cardInfo.
                    SelectChargeMethod.ChargeMethodRetryListener retryListener = new SelectChargeMethod.ChargeMethodRetryListener(ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE);
                    // Title, message and both button labels come from string resources. Only the
                    // positive button is given a listener here.
                    DialogParams dialogParams = new DialogParams();
                    String message = this_.getString(2131755564);
                    String positiveText = this_.getString(2131755638);
                    String negativeText = this_.getString(2131755541);
                    dialogParams.title = this_.getString(2131755563);
                    this_.getString(2131755312);
                    dialogParams.message = message;
                    dialogParams.positiveLabel = positiveText;
                    dialogParams.negativeLabel = negativeText;
                    dialogParams.positiveListener = retryListener;
                    StandardAlertDialogFragment.showDialog(this_, dialogParams);
                } else {
                    // With auto-charge off, no dialog is shown and authorization is requested
                    // straight away.
                    this_.requestUserAuthorization();
                }
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // If the clock went back, for example stored 8000 and now 7000, the stored
                    // time becomes 6500.
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }
        } catch (Throwable exception) {
            ErrorReporter.getInstance().report(exception);
        }
    }
}
