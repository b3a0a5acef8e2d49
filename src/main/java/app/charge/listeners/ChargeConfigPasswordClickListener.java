/*
 * Handles a tap on the password input screen that leads to the user-information delete
 * confirmation. After the shared debounce check, it copies the screen model's detail into a new
 * DeleteConfirmData through BaseRecord.copyFrom. It then passes that object to
 * UserInformationDeleteConfirm.start with the screen as the starting activity. Each tap first
 * hands SdkInitializer an invocation from ON_CLICK_TARGET, and errors in the guarded block are
 * reported to ErrorReporter.
 */
package app.charge.listeners;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.model2.BaseRecord;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigUserInfoPasswordInput;
import jp.belvevio.edyapp.android.view.servreg.UserInformationDeleteConfirm;
import model.DeleteConfirmModel;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import app.crash.ErrorReporter;

public final class ChargeConfigPasswordClickListener implements View.OnClickListener {

    public static final Invocation.InvocationTarget ON_CLICK_TARGET;

    public final ChargeConfigUserInfoPasswordInput passwordInput;

    static {
        SignatureFactory factory = new SignatureFactory(ChargeConfigPasswordClickListener.class, "ChargeConfigUserInfoPasswordInput.java");
        ON_CLICK_TARGET = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigUserInfoPasswordInput$1", "android.view.View", "v", "void"));
    }

    public ChargeConfigPasswordClickListener(ChargeConfigUserInfoPasswordInput passwordInput) {
        this.passwordInput = passwordInput;
    }

    @Override
    public final void onClick(View _view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(ON_CLICK_TARGET, this, this, _view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                ChargeConfigUserInfoPasswordInput this_ = this.passwordInput;
                Invocation.InvocationTarget unusedTarget = ChargeConfigUserInfoPasswordInput.onCreateSignature;
                // A new object is made on each tap and filled from the model's detail at that
                // moment, so nothing from an earlier tap is reused.
                DeleteConfirmModel.DeleteConfirmData transition = new DeleteConfirmModel.DeleteConfirmData();
                BaseRecord.copyFrom(this_.model.detail, transition);
                // Throwables from the copy or the start are caught below, so a failed transition
                // only produces a report.
                UserInformationDeleteConfirm.start(this_, transition);
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // A backward clock jump, for example stored 3000 and now 2000, resets the
                    // stored time to 1500.
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }
        } catch (Throwable exception) {
            ErrorReporter.getInstance().report(exception);
        }
    }
}
