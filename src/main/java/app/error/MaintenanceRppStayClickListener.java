/*
 * Calls onBackPressed on a SystemErrorMaintenanceWithRppStay screen when this listener's view is
 * clicked. The call is skipped unless ViewHelpers.hasElapsed accepts
 * DoubleTapAspect.lastClickTime, a static field that this listener and its siblings all update.
 */
package app.error;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

import android.view.View;

import jp.belvevio.edyapp.android.common.error.SystemErrorMaintenanceWithRppStay;

public final class MaintenanceRppStayClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final SystemErrorMaintenanceWithRppStay error;

    static {
        SignatureFactory factory = new SignatureFactory(MaintenanceRppStayClickListener.class, "SystemErrorMaintenanceWithRppStay.java");
        // The join point is created once when the class loads. Every click wraps it, together with
        // this listener and the clicked view, in a new invocation for SdkInitializer.
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.common.error.SystemErrorMaintenanceWithRppStay$1", "android.view.View", "v", "void"));
    }

    public MaintenanceRppStayClickListener(SystemErrorMaintenanceWithRppStay systemErrorMaintenanceWithRppStay) {
        this.error = systemErrorMaintenanceWithRppStay;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, v));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                this.error.onBackPressed();
                return;
            }
            long currentTime = System.currentTimeMillis();
            // A stored time later than now is pulled back to now minus 500 ms, so later checks
            // start from a time that is not in the future.
            if (currentTime < DoubleTapAspect.lastClickTime) {
                DoubleTapAspect.lastClickTime = currentTime - 500;
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().record(t);
        }
    }
}
