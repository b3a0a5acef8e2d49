/*
 * Retry tap on the delete error screen. Once the shared double-tap guard lets it through,
 * retryDelete disables a button on the screen, shows a progress-only dialog set up by
 * ErrorHandler.setRetryProgress, and starts the clear start flow with a DeleteErrorCallback for
 * its outcome. Failures inside the guarded block go to ErrorReporter.
 */
package app.melmebex;

import android.view.View;
import android.widget.Button;

import app.autocharge3.SdkInitializer;
import util.ClickGuard;
import app.charge.ErrorHandler;
import app.aspect.DoubleTapAspect;
import app.dialog.ProgressDialogFragment;
import params.ConfirmDialogParams;
import app.edy.flow.EdyClearStartFlow;
import app.crash.ErrorReporter;
import app.steps.ProgressOnlyUpdater;
import jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyDeleteError;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class DeleteErrorRetryClickListener implements View.OnClickListener {
    /**
     * Created once at class load and passed to SdkInitializer with this listener and the view on
     * every tap.
     */
    public static final Invocation.InvocationTarget joinPoint;

    public final MobileMigrationEdyDeleteError screen;

    static {
        reflect.signature.SignatureFactory factory = new reflect.signature.SignatureFactory(DeleteErrorRetryClickListener.class, "MobileMigrationEdyDeleteError.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyDeleteError$1", "android.view.View", "v", "void"));
    }

    public DeleteErrorRetryClickListener(MobileMigrationEdyDeleteError mobileMigrationEdyDeleteError) {
        this.screen = mobileMigrationEdyDeleteError;
    }

    /**
     * Steps run in a fixed order: the button is disabled so it sends no further clicks, the
     * progress dialog is shown, and only then does the flow start, so the dialog is up before any
     * work begins.
     */
    public static final void retryDelete(DeleteErrorRetryClickListener listener) {
        MobileMigrationEdyDeleteError deleteError = listener.screen;
        Invocation.InvocationTarget errorJoinPoint = MobileMigrationEdyDeleteError.onCreateSignature;
        ((Button) deleteError.findViewById(2131296655)).setEnabled(false);
        ConfirmDialogParams progressParams = new ConfirmDialogParams();
        // ProgressOnlyUpdater is set first, and setRetryProgress then adjusts the same params for
        // the retry case using the screen.
        progressParams.updater = new ProgressOnlyUpdater();
        ErrorHandler.setRetryProgress(progressParams, deleteError);
        ProgressDialogFragment.show(deleteError, progressParams);
        // The third argument is false on this retry path; the outcome goes to DeleteErrorCallback
        // built on the same screen, and nothing starts until startInternalFlow is called.
        new EdyClearStartFlow(new MobileMigrationEdyDeleteError.DeleteErrorCallback(deleteError), deleteError, false).startInternalFlow();
    }

    @Override
    public final void onClick(View view) {
        // Outside the try block, so its failures are not reported through ErrorReporter.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            // The guard time is static and shared with the other listeners, so a tap on any of
            // them also blocks a retry for a while.
            if (ClickGuard.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                retryDelete(this);
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // clock moved backwards; rebase the last tap time
            if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                // Example: stored 10000 and clock 9000 gives 8500, so the stored time sits just
                // behind the new clock.
                DoubleTapAspect.lastClickTime = currentTimeMillis - 500;
            }
        } catch (Throwable th) {
            // Reported and swallowed; the button is not re-enabled here if retryDelete throws
            // partway.
            ErrorReporter.getInstance().report(th);
        }
    }
}
