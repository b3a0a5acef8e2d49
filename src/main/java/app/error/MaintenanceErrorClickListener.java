/*
 * Opens the URL held in R.string.url_maintenance from a SystemErrorMaintenanceActivity when this
 * listener's view is clicked, using UrlLauncher.openUrlWithDialog. As with the other listeners in
 * this package, the step is gated on DoubleTapAspect.lastClickTime. The class's static join point
 * is passed to SdkInitializer first.
 */
package app.error;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

import android.view.View;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.error.SystemErrorMaintenanceActivity;

public final class MaintenanceErrorClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final SystemErrorMaintenanceActivity error;

    static {
        SignatureFactory factory = new SignatureFactory(MaintenanceErrorClickListener.class, "SystemErrorMaintenanceActivity.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.common.error.SystemErrorMaintenanceActivity$1", "android.view.View", "v", "void"));
    }

    public MaintenanceErrorClickListener(SystemErrorMaintenanceActivity systemErrorMaintenanceActivity) {
        this.error = systemErrorMaintenanceActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(MaintenanceErrorClickListener.joinPoint, this, this, v));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                SystemErrorMaintenanceActivity systemErrorMaintenanceActivity = this.error;
                // The URL string is read through the activity's resources, so it follows that
                // activity's current configuration. The third argument is passed as null.
                UrlLauncher.openUrlWithDialog(systemErrorMaintenanceActivity, systemErrorMaintenanceActivity.getString(R.string.url_maintenance), null);
                return;
            }
            long currentTime = System.currentTimeMillis();
            // This guards against a clock that moved backwards by setting the stored time to now
            // minus 500 ms. For example, now 4,000 with a stored 6,000 leaves 3,500.
            if (currentTime < DoubleTapAspect.lastClickTime) {
                DoubleTapAspect.lastClickTime = currentTime - 500;
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().record(t);
        }
    }
}
