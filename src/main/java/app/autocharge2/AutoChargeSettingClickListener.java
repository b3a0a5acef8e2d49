/*
 * Opens the charge-type selection dialog when a control on the auto-charge settings screen is
 * clicked. The click first goes through SdkInitializer.initialize with the static join point, then
 * the shared DoubleTapAspect.lastClickTime decides whether it counts; an accepted click stamps the
 * time and shows a PopupDialogFragment built from DialogOptions, and any Throwable is passed to
 * ErrorReporter.
 */
package app.autocharge2;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.dialog.PopupDialogFragment;
import app.popup.DialogOptions;
import app.crash.ErrorReporter;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class AutoChargeSettingClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;

    static {
        SignatureFactory factory = new SignatureFactory(AutoChargeSettingClickListener.class, "AutoChargeSetting.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.autocharge.AutoChargeSetting$4", "android.view.View", "view", "void"));
    }

    public final AutoChargeSetting setting;

    public AutoChargeSettingClickListener(AutoChargeSetting setting) {
        super();
        this.setting = setting;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        DialogOptions opts;

        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            if(ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                {
                    AutoChargeSetting setting = this.setting;
                    {
                        // The options name the dialog_select_charge_by_type layout and a view id
                        // within it, and set cancelable to false; PopupDialogFragment.show
                        // receives them with the settings screen as its host.
                        opts = new DialogOptions();
                        opts.layoutId = R.layout.dialog_select_charge_by_type;
                        opts.viewId = R.id.id_dialey_2;
                        opts.cancelable = false;

                        PopupDialogFragment.show(setting, opts);
                        return;
                    }
                }
            }
            {
                // A click inside the throttle window is dropped; only a stored time later than now
                // is rewritten, to now minus 500, e.g. a stored 9000 becomes 1500 when now is
                // 2000.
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
}
