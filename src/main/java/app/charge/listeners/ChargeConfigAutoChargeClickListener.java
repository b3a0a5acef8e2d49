/*
 * Handles a tap on the charge configuration screen's auto-charge entry. After a debounce check, it
 * logs an analytics event, copies the screen model's detail into a new EmptyBody, and starts
 * SelectAutoChargeSettingCancel for a result with that body attached. Each tap first gives
 * SdkInitializer an invocation built from ON_CLICK_TARGET, and the rest runs in a try that sends
 * any Throwable to ErrorReporter. The debounce state is the static DoubleTapAspect.lastClickTime,
 * which every click listener in this package reads and writes.
 */
package app.charge.listeners;

import android.content.Intent;
import android.view.View;

import app.analytics.params.Analytics;
import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.model2.BaseRecord;
import jp.belvevio.edyapp.android.view.autocharge.SelectAutoChargeSettingCancel;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfiguration;
import model.EmptyHolder;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import app.crash.ErrorReporter;

public final class ChargeConfigAutoChargeClickListener implements View.OnClickListener {

    /**
     * Built once when the class loads, from a description of an onClick(View) method returning
     * void. It is then combined with each tap's listener and view to form the invocation handed to
     * SdkInitializer.
     */
    public static final Invocation.InvocationTarget ON_CLICK_TARGET;

    public final ChargeConfiguration configuration;

    static {
        SignatureFactory factory = new SignatureFactory(ChargeConfigAutoChargeClickListener.class, "ChargeConfiguration.java");
        ON_CLICK_TARGET = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfiguration$2", "android.view.View", "v", "void"));
    }

    public ChargeConfigAutoChargeClickListener(ChargeConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public final void onClick(View _view) {
        // This call sits outside the try block, so an exception from it is not reported by the
        // handler below and reaches the caller.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(ON_CLICK_TARGET, this, this, _view));
        try {
            // The new time is stored before any work, so a quick repeat tap is judged against this
            // tap and not an older one.
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                Analytics.logEvent("[Android_app]top_detail:setting",
                        "top_detail_chargesetting_autocharge");
                ChargeConfiguration this_ = this.configuration;
                Invocation.InvocationTarget unusedTarget = ChargeConfiguration.joinPoint;
                EmptyHolder.EmptyBody body = new EmptyHolder.EmptyBody();
                BaseRecord.copyFrom(this_.model.detail, body);
                // body.count is later passed as the request code to startActivityForResult, so
                // zeroing it here makes that request code 0.
                body.count = 0;
                Invocation.InvocationTarget unusedCancelTarget = SelectAutoChargeSettingCancel.joinPoint;
                Intent intent = new Intent(this_, SelectAutoChargeSettingCancel.class);
                intent.putExtra("TRANSITION_PARAMETER", body);
                this_.startActivityForResult(intent, body.count);
            } else {
                long currentTime = System.currentTimeMillis();
                // Covers the clock going backwards. If the stored value is 10000 and now is 9000,
                // the stored value becomes 8500, so it is no longer ahead of the clock.
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }
        } catch (Throwable exception) {
            // Any Throwable from either branch, including from starting the activity, is reported
            // here and not rethrown.
            ErrorReporter.getInstance().report(exception);
        }
    }
}
