/*
 * Starts the auto-charge cancellation flow from the cancel-selection screen. onClick passes
 * SdkInitializer.initialize an invocation of the static join point, applies the shared
 * DoubleTapAspect.lastClickTime throttle, and on an accepted click calls $startCancel, which
 * copies the screen's model body into a ResultBody and launches AutoChargeCancel for a result; any
 * Throwable is reported to ErrorReporter.
 */
package app.autocharge2;

import android.content.Intent;
import android.view.View;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.model2.BaseRecord;
import app.crash.ErrorReporter;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeCancel;
import jp.belvevio.edyapp.android.view.autocharge.SelectAutoChargeSettingCancel;
import model.ResultHolder;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class SelectCancelClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final SelectAutoChargeSettingCancel screen;

    static {
        SignatureFactory factory = new SignatureFactory(SelectCancelClickListener.class, "SelectAutoChargeSettingCancel.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.autocharge.SelectAutoChargeSettingCancel$2", "android.view.View", "v", "void"));
    }

    public SelectCancelClickListener(SelectAutoChargeSettingCancel arg1) {
        super();
        this.screen = arg1;
    }

    public static final void $startCancel(SelectCancelClickListener listener) {
        SelectAutoChargeSettingCancel screen = listener.screen;
        // Reads the screens' static join points, which initialises their classes
        Invocation.InvocationTarget screenJoinPoint = SelectAutoChargeSettingCancel.joinPoint;
        // BaseRecord.copyFrom fills a separate ResultBody instance from the screen's model body,
        // and that instance is what travels in the intent.
        ResultHolder.ResultBody body = new ResultHolder.ResultBody();
        BaseRecord.copyFrom(screen.model.body, body);
        Invocation.InvocationTarget cancelJoinPoint = AutoChargeCancel.ON_CREATE_STATIC_PART;
        Intent intent = new Intent(screen, AutoChargeCancel.class);
        intent.putExtra("TRANSITION_PARAMETER", body);
        // The copied count field doubles as the request code, so the result reaches the screen's
        // onActivityResult tagged with that value, e.g. a count of 3 yields request code 3.
        screen.startActivityForResult(intent, body.count);
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            if(ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                $startCancel(this);
                return;
            }
            {
                // A stored time ahead of the clock is reset to 500 ms before now; otherwise the
                // repeat click is just ignored.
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
