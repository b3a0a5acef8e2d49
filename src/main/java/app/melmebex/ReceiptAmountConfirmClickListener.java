/*
 * Confirm tap on the receipt amount screen. Once the shared double-tap guard lets the tap through,
 * it copies the amount field's text into state.primaryLabel when getExceedsLimit is true, then
 * calls viewModel.submit with the screen. ReceiptAmountConfirmDismissListener makes the same
 * submit call.
 */
package app.melmebex;

import android.view.View;
import android.widget.EditText;

import app.autocharge3.SdkInitializer;
import util.ClickGuard;
import app.aspect.DoubleTapAspect;
import app.crash.ErrorReporter;
import jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountConfirm;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class ReceiptAmountConfirmClickListener implements View.OnClickListener {
    /**
     * Built once at class load and passed to SdkInitializer on each tap.
     */
    public static final Invocation.InvocationTarget joinPoint;

    public final ReceiptAmountConfirm screen;

    static {
        reflect.signature.SignatureFactory factory = new reflect.signature.SignatureFactory(ReceiptAmountConfirmClickListener.class, "ReceiptAmountConfirm.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountConfirm$1", "android.view.View", "v", "void"));
    }

    public ReceiptAmountConfirmClickListener(ReceiptAmountConfirm receiptAmountConfirm) {
        this.screen = receiptAmountConfirm;
    }

    @Override
    public final void onClick(View view) {
        ReceiptAmountConfirm receiptAmountConfirm = this.screen;
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            // lastClickTime is shared by all guarded listeners, so a recent tap on any of them
            // blocks this confirm.
            if (ClickGuard.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                Invocation.InvocationTarget confirmJoinPoint = ReceiptAmountConfirm.ON_CREATE_SIGNATURE;
                // The typed amount is copied only when the limit is exceeded; otherwise
                // primaryLabel keeps its earlier value.
                if (receiptAmountConfirm.getExceedsLimit()) {
                    String amount = ((EditText) receiptAmountConfirm.findViewById(2131296990)).getText().toString();
                    // Stored as the field's text, with no parsing or checks.
                    receiptAmountConfirm.state.primaryLabel = amount;
                }
                // Runs in both branches and after the label update, so submit sees the new label
                // when the limit is exceeded.
                receiptAmountConfirm.viewModel.submit(receiptAmountConfirm);
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // clock moved backwards; rebase the last tap time
            if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                // Example: stored 10000, clock 9000, stored time becomes 8500.
                DoubleTapAspect.lastClickTime = currentTimeMillis - 500;
            }
        } catch (Throwable th) {
            // Reported and swallowed, so a failing submit leaves the screen open.
            ErrorReporter.getInstance().report(th);
        }
    }
}
