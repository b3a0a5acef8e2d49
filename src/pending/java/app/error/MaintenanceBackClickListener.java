package app.error;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import reflect.signature.b_2;
import reflect.signature.c_2;

import android.view.View;

import jp.belvevio.edyapp.android.common.error.SystemErrorMaintenanceActivity;

public final class MaintenanceBackClickListener implements View.OnClickListener {
    public static final c_2.a_2 joinPoint;
    public final SystemErrorMaintenanceActivity error;

    static {
        b_2 factory = new b_2(MaintenanceBackClickListener.class, "SystemErrorMaintenanceActivity.java");
        // Same host activity as MaintenanceErrorClickListener, but a separate join point.
        joinPoint = factory.e(factory.d("1", "onClick", "jp.belvevio.edyapp.android.common.error.SystemErrorMaintenanceActivity$2", "android.view.View", "v", "void"));
    }

    public MaintenanceBackClickListener(SystemErrorMaintenanceActivity systemErrorMaintenanceActivity) {
        this.error = systemErrorMaintenanceActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        SdkInitializer.initialize(b_2.c(joinPoint, this, this, v));
        try {
            // One static click time is shared by all these listeners, so a tap elsewhere can block
            // this one.
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                // Back handling is left entirely to the activity.
                this.error.onBackPressed();
                return;
            }
            long currentTime = System.currentTimeMillis();
            // The stored time is pulled to 500 ms before now when the clock went back.
            if (currentTime < DoubleTapAspect.lastClickTime) {
                DoubleTapAspect.lastClickTime = currentTime - 500;
            }
        } catch (Throwable t) {
            // Errors are recorded instead of escaping the click.
            ErrorReporter.getInstance().record(t);
        }
    }
}
