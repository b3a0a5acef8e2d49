/*
 * Back button on the receipt amount over error screen. Once the shared double-tap guard lets the
 * tap through, it calls the screen's onBackPressed, so the button runs whatever back handling that
 * activity has. Exceptions in the guarded block are reported through ErrorReporter.
 */
package app.melmebex;

import android.view.View;

import app.autocharge3.SdkInitializer;
import util.ClickGuard;
import app.aspect.DoubleTapAspect;
import app.crash.ErrorReporter;
import jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountOverError;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class ReceiptAmountOverErrorBackListener implements View.OnClickListener {
    /**
     * Built once at class load and handed to SdkInitializer with this listener and the view.
     */
    public static final Invocation.InvocationTarget joinPoint;

    public final ReceiptAmountOverError screen;

    static {
        reflect.signature.SignatureFactory factory = new reflect.signature.SignatureFactory(ReceiptAmountOverErrorBackListener.class, "ReceiptAmountOverError.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountOverError$1", "android.view.View", "v", "void"));
    }

    public ReceiptAmountOverErrorBackListener(ReceiptAmountOverError receiptAmountOverError) {
        this.screen = receiptAmountOverError;
    }

    @Override
    public final void onClick(View view) {
        // Outside the try, so its failures reach the caller.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            // Shares lastClickTime with the other guarded listeners, so a recent tap anywhere
            // blocks this back tap.
            if (ClickGuard.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                this.screen.onBackPressed();
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // clock moved backwards; rebase the last tap time
            if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                // Example: stored 10000, clock 9000, so the stored time becomes 8500.
                DoubleTapAspect.lastClickTime = currentTimeMillis - 500;
            }
        } catch (Throwable th) {
            // Reported and swallowed; the screen stays open if onBackPressed throws.
            ErrorReporter.getInstance().report(th);
        }
    }
}
