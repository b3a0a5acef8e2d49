/*
 * Handles a tap on a control of the ChargeConfiguration screen. After the shared debounce check
 * passes, it shows the auto-charge dialog, sends an analytics event, and starts loading the charge
 * methods for the screen's model detail, with results delivered to
 * ChargeConfiguration.ChargeMethodCallback. Any Throwable is reported to ErrorReporter and does
 * not propagate.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import app.aspect.DoubleTapAspect;
import app.analytics.params.Analytics;
import app.autocharge.AutoChargeFlow;
import app.charge.ViewHelpers;
import app.charge2.ChargeMethodHelper;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.view.View;

import tracking.ClickTracker;
import app.crash.ErrorReporter;

public final class ChargeConfigurationClickListener implements View.OnClickListener
{
    public static final Invocation.InvocationTarget onClickSignature;
    /**
     * Strong reference to the screen that supplies both the model and the dialog host, so this
     * listener keeps the screen reachable for as long as the listener is.
     */
    public final ChargeConfiguration configuration;
    
    static {
        final SignatureFactory factory = new SignatureFactory(ChargeConfigurationClickListener.class, "ChargeConfiguration.java");
        onClickSignature = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfiguration$1", "android.view.View", "v", "void"));
    }
    
    public ChargeConfigurationClickListener(final ChargeConfiguration configuration) {
        this.configuration = configuration;
    }
    
    @Override
    public final void onClick(final View v) {
        final ChargeConfiguration configuration = this.configuration;
        ClickTracker.beforeOnClick(SignatureFactory.createInvocation(onClickSignature, this, this, v));
        try {
            // ignore repeated taps in quick succession
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // This is the same static timestamp the confirm button of
                // ChargeConfigUserInfoPasswordInput updates, so taps on the two screens debounce
                // each other.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                AutoChargeFlow.showAutoChargeDialog(configuration, new ChargeConfiguration.CancelListener());
                Analytics.sendEvent("[Android_app]top_detail:setting", "top_detail_chargesetting_charge");
                // The charge-method load starts after the auto-charge dialog is shown, and it uses
                // configuration.model.detail, which must already be set when the tap arrives.
                ChargeMethodHelper.loadChargeMethods(configuration, configuration.model.detail, new ChargeConfiguration.ChargeMethodCallback());
            }
            else {
                final long currentTimeMillis = System.currentTimeMillis();
                // the clock went backwards: reset the last click time
                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                }
            }
        }
        catch (Throwable t) {
            ErrorReporter.getInstance().report(t);
        }
    }
}
