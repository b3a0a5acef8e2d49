/*
 * Tap handler on the type select screen. Once the shared double-tap guard lets it through, the
 * static onClick logs an analytics event whose page depends on hasBalance and then shows a
 * non-cancelable dialog with a title, message and one positive button wired to
 * OsaifuConfirmListener. Failures inside the guarded block are reported through ErrorReporter.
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
import jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyTypeSelect;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class TypeSelectOsaifuClickListener implements View.OnClickListener {
    /**
     * Built once at class load and passed to SdkInitializer on each tap.
     */
    public static final Invocation.InvocationTarget joinPoint;

    public final MobileMigrationEdyTypeSelect screen;

    static {
        reflect.signature.SignatureFactory factory = new reflect.signature.SignatureFactory(TypeSelectOsaifuClickListener.class, "MobileMigrationEdyTypeSelect.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyTypeSelect$1", "android.view.View", "v", "void"));
    }

    public TypeSelectOsaifuClickListener(MobileMigrationEdyTypeSelect mobileMigrationEdyTypeSelect) {
        this.screen = mobileMigrationEdyTypeSelect;
    }

    /**
     * Holds the tap's work so onClick(View) can call it only after the guard passes.
     */
    public static final void onClick(TypeSelectOsaifuClickListener listener) {
        // hasBalance comes from the screen's model parameter and only picks the page name; the
        // event name is the same in both branches.
        if (listener.screen.model.parameter.hasBalance) {
            Analytics.logEvent("[Android_app]copysetting:status:zandakaari", "copysetting_osaifu");
        } else {
            Analytics.logEvent("[Android_app]copysetting:status:zandakanashi", "copysetting_osaifu");
        }
        DialogParams params = new DialogParams();
        MobileMigrationEdyTypeSelect typeSelect = listener.screen;
        params.title = typeSelect.getString(2131756052);
        params.positiveLabel = typeSelect.getString(2131756051);
        // The positive listener is built without the screen, so it receives no reference to it
        // here.
        params.positiveListener = new MobileMigrationEdyTypeSelect.OsaifuConfirmListener();
        params.message = typeSelect.getString(2131756050);
        // cancelable is false and only a positive button is configured, so that button is the one
        // exit this listener sets up.
        params.cancelable = false;
        StandardAlertDialogFragment.showDialog(typeSelect, params);
    }

    @Override
    public final void onClick(View view) {
        // Outside the try, so its exceptions reach the caller.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            // lastClickTime is shared by all guarded listeners, so a recent tap on any of them
            // blocks this one.
            if (ClickGuard.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                TypeSelectOsaifuClickListener.onClick(this);
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // clock moved backwards; rebase the last tap time
            if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                // Example: stored 10000, clock 9000, so the stored time becomes 8500.
                DoubleTapAspect.lastClickTime = currentTimeMillis - 500;
            }
        } catch (Throwable th) {
            // Reported and swallowed; no dialog appears if the work throws before showDialog.
            ErrorReporter.getInstance().report(th);
        }
    }
}
