/*
 * Reacts to a tap on the info confirmation screen by opening a popup dialog, built from a layout
 * id and a view id, that cannot be cancelled. Each tap first hands its call record to
 * SdkInitializer. A static last-click time in DoubleTapAspect, which the other click listeners
 * share, then drops taps that come too soon after the last accepted one.
 */
package app.charge.listeners;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.dialog.PopupDialogFragment;
import app.popup.DialogOptions;
import app.crash.ErrorReporter;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirm;
import reflect.signature.Invocation.InvocationTarget;
import reflect.signature.SignatureFactory;

public final class ConfirmInfoDialogListener implements View.OnClickListener {
    public static final InvocationTarget clickTrace;
    static {
        SignatureFactory factory = new SignatureFactory(ConfirmInfoDialogListener.class, "ChargeConfigInfoConfirm.java");
        clickTrace = factory.makeInvocationTarget(factory.makeMethodSignature("1", "onClick", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigInfoConfirm$5", "android.view.View", "view", "void"));
    }
    public final ChargeConfigInfoConfirm screen;
    public ConfirmInfoDialogListener(ChargeConfigInfoConfirm screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(clickTrace, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // The time is stamped before the dialog is shown, so a quick second tap on any
                // listener that checks this field is dropped.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                DialogOptions options = new DialogOptions();
                options.layoutId = 2131492953;
                options.viewId = 2131296608;
                options.cancelable = false;
                PopupDialogFragment.show(this.screen, options);
            } else {
                long time = System.currentTimeMillis();
                // The clock went back: move the last click time behind now
                if (time < DoubleTapAspect.lastClickTime) {
                    // For example, a last click time of 10000 with the clock now at 9000 becomes
                    // 8500.
                    DoubleTapAspect.lastClickTime = time - 500;
                }
            }
        } catch (Throwable th) {
            // Any failure while handling the tap is recorded and swallowed here; the
            // SdkInitializer call above runs outside this guard.
            ErrorReporter.getInstance().recordException(th);
        }
    }
}
