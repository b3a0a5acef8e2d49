/*
 * Sends the user from the auto-charge completion screen to the system's battery optimisation
 * settings list. Each click first gives SdkInitializer.initialize an invocation of the static join
 * point, then passes the shared DoubleTapAspect.lastClickTime throttle, whose accepted and
 * rejected paths are an if/else here rather than early returns; any Throwable reaches
 * ErrorReporter.
 */
package app.autocharge2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSettingComplete;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class BatteryOptimizationClickListener implements View.OnClickListener {
    static {
        SignatureFactory factory = new SignatureFactory(BatteryOptimizationClickListener.class, "AutoChargeSettingComplete.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.autocharge.AutoChargeSettingComplete$2", "android.view.View", "v", "void"));
    }

    public final AutoChargeSettingComplete screen;

    public BatteryOptimizationClickListener(AutoChargeSettingComplete autoChargeSettingComplete) {
        super();
        this.screen = autoChargeSettingComplete;
    }

    @Override
    public final void onClick(View view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            if(ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                try {
                    // This action string is the value of
                    // Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS; a device without a
                    // matching activity throws ActivityNotFoundException, which is caught below so
                    // the click simply does nothing.
                    Intent intent = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                    intent.addCategory("android.intent.category.DEFAULT");
                    this.screen.startActivity(intent);
                } catch(ActivityNotFoundException e) {
                    // No settings screen for battery optimisation on this device
                }
            } else {
                long now = System.currentTimeMillis();
                if(now >= DoubleTapAspect.lastClickTime) {
                    return;
                }

                DoubleTapAspect.lastClickTime = now - 500L;
            }

        }
        catch(Throwable e) {
            ErrorReporter.getInstance().report(e);
        }

    }

    /**
     * Assigned by the static block at the top of the class, which Java allows before the
     * declaration because it is a plain assignment by simple name.
     */
    public static final Invocation.InvocationTarget joinPoint;
}
