/*
 * Handles the later tap on the balance migration complete screen. onClick(View) first hands the
 * call's join point to SdkInitializer, then runs a double-tap guard that shares
 * DoubleTapAspect.lastClickTime with the other listeners here. Only when the guard passes does it
 * call the static onClick, which logs an analytics event and then either shows a confirmation
 * dialog or returns straight to the top screen. Any Throwable inside the guarded block is reported
 * through ErrorReporter instead of being thrown on.
 */
package app.melmebex;

import android.view.View;

import app.analytics.params.Analytics;
import app.autocharge3.SdkInitializer;
import util.ClickGuard;
import app.aspect.DoubleTapAspect;
import params.DialogParams;
import app.dialog.StandardAlertDialogFragment;
import app.crash.ErrorReporter;
import jp.belvevio.edyapp.android.view.melmebex.BalanceMigrationComplete;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class BalanceMigrationCompleteLaterClickListener implements View.OnClickListener {
    /**
     * Built once when the class loads and passed to SdkInitializer on every tap, together with
     * this listener and the clicked view.
     */
    public static final Invocation.InvocationTarget joinPoint;

    public final BalanceMigrationComplete screen;

    static {
        reflect.signature.SignatureFactory factory = new reflect.signature.SignatureFactory(BalanceMigrationCompleteLaterClickListener.class, "BalanceMigrationComplete.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.melmebex.BalanceMigrationComplete$2", "android.view.View", "v", "void"));
    }

    public BalanceMigrationCompleteLaterClickListener(BalanceMigrationComplete balanceMigrationComplete) {
        this.screen = balanceMigrationComplete;
    }

    /**
     * Holds the tap's work apart from the guard, so onClick(View) calls it only after the
     * double-tap check passes.
     */
    public static final void onClick(BalanceMigrationCompleteLaterClickListener listener) {
        Analytics.logEvent("[Android_app]initialset:input:cvv2", "initialset_cvv2_later");
        BalanceMigrationComplete migrationComplete = listener.screen;
        // A confirmed charge state gets a two-button dialog, with CvvSkipDialogListener on the
        // positive button and CvvBackDialogListener on the negative one; otherwise no dialog is
        // shown and the screen returns to the top at once.
        if (migrationComplete.transitionModel.chargeState.confirmed) {
            Analytics.logPage(null, "[Android_app]initialset:attention:cvv2", null);
            DialogParams params = new DialogParams();
            BalanceMigrationComplete.CvvSkipDialogListener positiveListener = new BalanceMigrationComplete.CvvSkipDialogListener();
            BalanceMigrationComplete.CvvBackDialogListener negativeListener = new BalanceMigrationComplete.CvvBackDialogListener();
            params.message = migrationComplete.getString(2131755999);
            params.hasNegativeButton = true;
            params.negativeLabel = migrationComplete.getString(2131755635);
            params.negativeListener = negativeListener;
            params.positiveLabel = migrationComplete.getString(2131755638);
            params.positiveListener = positiveListener;
            StandardAlertDialogFragment.showDialog(migrationComplete, params);
        } else {
            migrationComplete.returnToTop();
        }
    }

    @Override
    public final void onClick(View view) {
        // Runs outside the try block, so a failure here reaches the caller instead of
        // ErrorReporter.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            // lastClickTime is one static value shared by every guarded listener, so a recent tap
            // on any of them also holds back this one until ClickGuard reports enough time has
            // passed.
            if (ClickGuard.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // Stamped before the work runs, so the time is recorded even when the work throws.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                BalanceMigrationCompleteLaterClickListener.onClick(this);
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // clock moved backwards; rebase the last tap time
            if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                // Example: stored time 10000, clock now 9000; the stored time becomes 8500, half a
                // second behind now instead of staying in the future.
                DoubleTapAspect.lastClickTime = currentTimeMillis - 500;
            }
        } catch (Throwable th) {
            // Reported and swallowed, so a failing tap leaves the screen as it was.
            ErrorReporter.getInstance().report(th);
        }
    }
}
