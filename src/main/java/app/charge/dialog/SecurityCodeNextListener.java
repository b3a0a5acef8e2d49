/*
 * Handles the security-code dialog's non-submit button. Once past the shared double-tap guard, it
 * passes the tap to the DialogInfo's buttonListener with a null dialog interface and the value 1,
 * then dismisses the dialog.
 */
package app.charge.dialog;

import advice.ClickAdvice;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.charge.info.DialogInfo;
import app.dialog2.SerializableDialogButtonClickListener;
import app.crash.ErrorReporter;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public final class SecurityCodeNextListener implements View.OnClickListener {
    /**
     * Built once in the static block; each click wraps it with this listener and the clicked view
     * for the click advice.
     */
    public static final Invocation.InvocationTarget CLICK_STATIC_PART;
    public final FragmentActivity activity;
    public final DialogInfo dialogInfo;
    public final DialogFragment dialog;

    // Describes this onClick for the click advice
    static {
        SignatureFactory factory = new SignatureFactory(SecurityCodeNextListener.class, "SecurityCodeInputDialogFragment.java");
        CLICK_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.charge.fragment.SecurityCodeInputDialogFragment$2",
                "android.view.View", "v", "void"));
    }

    public SecurityCodeNextListener(DialogInfo dialogInfo, FragmentActivity activity, DialogFragment dialog) {
        this.dialogInfo = dialogInfo;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View it) {
        ClickAdvice.beforeClick(SignatureFactory.makeInvocation(CLICK_STATIC_PART, this, this, it));
        try {
            // Ignore taps that follow the previous one too closely; pull the stored time back if the clock went backwards
            if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                long now = System.currentTimeMillis();
                if (now < DoubleTapAspect.lastClickTime) {
                    // Example: a stored time of 5,000 and a clock reading of 4,000 leave 3,500
                    // stored.
                    DoubleTapAspect.lastClickTime = now - 500L;
                }
                return;
            }
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();
            SerializableDialogButtonClickListener serializableDialogButtonClickListener = this.dialogInfo.buttonListener;
            // Dismissal sits inside this check, so with no buttonListener the tap does nothing and
            // the dialog stays open.
            if (serializableDialogButtonClickListener != null) {
                // Null stands where a DialogInterface would go, and 1 is the only value this
                // listener reports.
                serializableDialogButtonClickListener.onButtonClick(this.activity, null, 1);
                this.dialog.dismiss();
            }
        } catch (Throwable e) {
            // Any throwable, including one from buttonListener, is recorded and not rethrown.
            ErrorReporter.getInstance().recordException(e);
        }
    }
}
