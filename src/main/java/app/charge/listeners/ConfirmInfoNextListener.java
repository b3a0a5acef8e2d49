/*
 * Handles the Next tap on the info confirmation screen and opens card selection, behind the same
 * shared last-click guard as the other listeners. startChargeSelect copies the label, card list,
 * token and name from the screen's charge config detail into a new TokenListDetail. It then starts
 * ChargeConfigSelectCard with that detail, so the selection screen gets the values the
 * confirmation screen holds at the moment of the tap.
 */
package app.charge.listeners;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import charge.state.TokenListState.TokenListDetail;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirm;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigSelectCard;
import reflect.signature.Invocation.InvocationTarget;
import reflect.signature.SignatureFactory;

public final class ConfirmInfoNextListener implements View.OnClickListener {
    public static final InvocationTarget clickTrace;
    static {
        SignatureFactory factory = new SignatureFactory(ConfirmInfoNextListener.class, "ChargeConfigInfoConfirm.java");
        clickTrace = factory.makeInvocationTarget(factory.makeMethodSignature("1", "onClick", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirm$4", "android.view.View", "view", "void"));
    }
    public final ChargeConfigInfoConfirm screen;
    public ConfirmInfoNextListener(ChargeConfigInfoConfirm screen) {
        this.screen = screen;
    }
    /**
     * Reads chargeConfigModel.detail only when called. A null model or detail throws here, and
     * onClick's catch then records it.
     */
    public static final void startChargeSelect(ConfirmInfoNextListener listener) {
        ChargeConfigInfoConfirm confirm = listener.screen;
        InvocationTarget target = ChargeConfigInfoConfirm.onCreateJoinPoint;
        confirm.getClass();
        TokenListDetail tokenList = new TokenListDetail();
        tokenList.label = confirm.chargeConfigModel.detail.label;
        // The card list is assigned, not copied, so the new detail and the screen's model share
        // one list object.
        tokenList.cards = confirm.chargeConfigModel.detail.cardList;
        tokenList.token = confirm.chargeConfigModel.detail.token;
        tokenList.name = confirm.chargeConfigModel.detail.name;
        ChargeConfigSelectCard.start(confirm, tokenList);
    }

    @Override
    public final void onClick(View view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(clickTrace, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                // Runs only after the shared time has been stamped, so a failure inside
                // startChargeSelect still blocks an immediate second tap.
                startChargeSelect(this);
            } else {
                long time = System.currentTimeMillis();
                // The clock went back: move the last click time behind now
                if (time < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = time - 500;
                }
            }
        } catch (Throwable th) {
            ErrorReporter.getInstance().recordException(th);
        }
    }
}
