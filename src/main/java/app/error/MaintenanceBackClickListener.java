/*
 * Calls onBackPressed on a SystemErrorMaintenanceActivity when this listener's view is clicked,
 * subject to the shared DoubleTapAspect.lastClickTime guard. The static join point names inner
 * class $2 of that activity. It is passed to SdkInitializer on every click, before the guarded
 * step runs.
 */
package app.error;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

import android.view.View;

import jp.belvevio.edyapp.android.common.error.SystemErrorMaintenanceActivity;

public final class MaintenanceBackClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final SystemErrorMaintenanceActivity error;

    static {
        SignatureFactory factory = new SignatureFactory(MaintenanceBackClickListener.class, "SystemErrorMaintenanceActivity.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.common.error.SystemErrorMaintenanceActivity$2", "android.view.View", "v", "void"));
    }

    public MaintenanceBackClickListener(SystemErrorMaintenanceActivity systemErrorMaintenanceActivity) {
        this.error = systemErrorMaintenanceActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, v));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // The time is stamped before onBackPressed, so the new time stays set even if
                // onBackPressed throws.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                this.error.onBackPressed();
                return;
            }
            long currentTime = System.currentTimeMillis();
            if (currentTime < DoubleTapAspect.lastClickTime) {
                DoubleTapAspect.lastClickTime = currentTime - 500;
            }
        } catch (Throwable t) {
            // Failures inside the try block are recorded and swallowed, so none of them escapes to
            // the view that was clicked.
            ErrorReporter.getInstance().record(t);
        }
    }
}
