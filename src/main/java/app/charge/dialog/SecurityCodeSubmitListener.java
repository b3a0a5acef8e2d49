/*
 * Submits the entered security code. Once past the shared double-tap guard, submit reads the field
 * and shows a progress dialog. It then builds the flow state and sends the code in a CvvInput
 * through TimestampedRequests, with a CvvResponseHandler for the card held by the callback. The
 * DialogInfo callback must be a CardChargeFlow.CardSelectionDialogCallback; its params decide the
 * progress style and go into the handler's state.
 */
package app.charge.dialog;

import advice.ClickAdvice;
import app.aspect.DoubleTapAspect;
import app.charge.AppUtils;
import app.charge.ErrorHandler;
import app.charge.info.DialogInfo;
import app.charge.info.SelectionCallback;
import app.charge.ViewHelpers;
import app.charge2.CardChargeFlow;
import app.charge2.DialogDismissHandler;
import app.dialog.ProgressDialogFragment;
import app.edy.request.TimestampedRequests;
import app.crash.ErrorReporter;
import params.ConfirmDialogParams;
import payment.model.CvvInput;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

public final class SecurityCodeSubmitListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget CLICK_STATIC_PART;
    public final FragmentActivity activity;
    public final DialogInfo dialogInfo;
    public final View dialogView;
    public final DialogFragment dialog;

    // Describes this onClick for the click advice
    static {
        SignatureFactory factory = new SignatureFactory(SecurityCodeSubmitListener.class, "SecurityCodeInputDialogFragment.java");
        CLICK_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.charge.fragment.SecurityCodeInputDialogFragment$1",
                "android.view.View", "v", "void"));
    }

    public SecurityCodeSubmitListener(View view, DialogInfo dialogInfo, FragmentActivity activity, DialogFragment dialog) {
        this.dialogView = view;
        this.dialogInfo = dialogInfo;
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Empty input returns before the dismiss at the end, so the dialog stays open for another try.
     */
    public static final void submit(SecurityCodeSubmitListener listener) {
        String securityCode = ((EditText) listener.dialogView.findViewById(2131297242)).getText().toString();
        if (AppUtils.isEmpty(securityCode)) {
            return;
        }
        SelectionCallback callback = listener.dialogInfo.callback;
        if (callback != null) {
            // Any other callback type throws ClassCastException here; onClick records it, and the
            // dialog is not dismissed.
            CardChargeFlow.CardSelectionDialogCallback flowCallback = (CardChargeFlow.CardSelectionDialogCallback) callback;
            FragmentActivity activity = listener.activity;
            Context applicationContext = activity.getApplicationContext();
            ConfirmDialogParams params = new ConfirmDialogParams();
            CardChargeFlow.FlowParams state = flowCallback.params;
            // Auto-charge gets the blocking progress setup; otherwise it gets the default one,
            // with a DialogDismissHandler as cancel listener.
            if (state.autoCharge) {
                ErrorHandler.setBlockingProgress(params, applicationContext);
            } else {
                ErrorHandler.setDefaultProgress(params, applicationContext);
                params.cancelListener = new DialogDismissHandler();
            }
            // The progress dialog is shown before the request is sent.
            ProgressDialogFragment.show(activity, params);
            CardChargeFlow.ChargeFlowState resultHandler = new CardChargeFlow.ChargeFlowState();
            // The handler state keeps the activity weakly and carries the same flow params.
            resultHandler.activityRef = new WeakReference<>(activity);
            resultHandler.params = state;
            CvvInput cvvInput = new CvvInput();
            cvvInput.setCvv(securityCode);
            TimestampedRequests.sendTimestampedRequest(activity, new CardChargeFlow.CvvResponseHandler(resultHandler, flowCallback.card), cvvInput);
        }
        // Runs even when callback is null, so a non-empty code closes the dialog without sending
        // anything in that case.
        listener.dialog.dismiss();
    }

    @Override
    public final void onClick(View it) {
        ClickAdvice.beforeClick(SignatureFactory.makeInvocation(CLICK_STATIC_PART, this, this, it));
        try {
            // Ignore taps that follow the previous one too closely; pull the stored time back if the clock went backwards
            if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                long now = System.currentTimeMillis();
                if (now < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = now - 500L;
                }
                return;
            }
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();
            // Failures anywhere in submit are recorded by the catch below rather than thrown.
            submit(this);
        } catch (Throwable e) {
            ErrorReporter.getInstance().recordException(e);
        }
    }
}
