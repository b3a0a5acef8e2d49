/*
 * Cancels the given AlertDialog when its view is tapped, but ignores taps that come too soon after
 * the previous one, as judged by ViewHelpers.hasElapsed against a click time shared through
 * DoubleTapAspect. Before that check, onClick passes SdkInitializer an invocation built from the
 * static joinPointEntity, this listener and the tapped view.
 */
package app.dialog;

import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import app.charge.ViewHelpers;
import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.crash.ErrorReporter;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.app.AlertDialog;
import android.view.View;

public final class CancelClickListener implements View.OnClickListener {

    /**
     * Dialog to cancel; it is set once by the constructor and never replaced.
     */
    public final AlertDialog dialog;

    public CancelClickListener(final AlertDialog d) {
        dialog = d;
    }

    @Override
    public final void onClick(final View v) {
        // This runs before the try block, so an exception thrown here is not caught by the
        // reporter below.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPointEntity, this, this, v));
        {
            try {
                // 連打防止: 前回のクリックから一定時間経過している場合のみキャンセルする
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    // The stamp is a static field, so it is shared beyond this listener instance,
                    // and it is updated before the cancel.
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                    dialog.cancel();
                } else {
                    final long now = System.currentTimeMillis();

                    // A stored time ahead of now, for example after the clock was set back, is
                    // pulled to 500 ms before now. With stored 10000 and now 9000, the stored time
                    // becomes 8500.
                    if (now < DoubleTapAspect.lastClickTime) {
                        DoubleTapAspect.lastClickTime = now - 500L;
                    }
                }
            } catch (final Throwable e) {
                // Any throwable from the check or the cancel is reported instead of reaching the
                // click dispatcher.
                ErrorReporter.getInstance().report(e);
            }
        }
    }

    public static final Invocation.InvocationTarget joinPointEntity;

    static {
        // Runs once at class load, so joinPointEntity is ready before any onClick.
        final SignatureFactory factory = new SignatureFactory(CancelClickListener.class, "StandardAlertDialogFragment.java");
        joinPointEntity = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.common.fragment.dialog.StandardAlertDialogFragment$4", "android.view.View", "v", "void"));
    }
}
