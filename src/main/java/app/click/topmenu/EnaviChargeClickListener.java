/*
 * Opens EnaviChargeList from the enavi icon on the top page. onClick applies the shared repeat-tap
 * guard on DoubleTapAspect.lastClickTime, then calls openEnaviCharge. That method starts the list
 * for a result, so the answer comes back to the top page under request code 4747.
 */
package app.click.topmenu;

import android.content.Intent;
import android.view.View;

import androidx.activity.ComponentActivity;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import giftmodel.GiftListParams;

import jp.belvevio.edyapp.android.view.gift.EnaviChargeList;
import jp.belvevio.edyapp.android.view.top.TopPage;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class EnaviChargeClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final TopPage page;

    public EnaviChargeClickListener(TopPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        // This is called on every tap, before the guard decides whether the tap counts.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                openEnaviCharge(this);
            } else {
                long currentTime = System.currentTimeMillis();
                // A stamp ahead of the clock is reset to 500 ms before now; for example, now 8,000
                // and stamp 9,000 give 7,500.
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = currentTime - 500L;
                }
            }
        } catch (Throwable e) {
            // Failures from analytics or from starting the activity are reported and swallowed
            // here.
            ErrorReporter.getInstance().report(e);
        }
    }

    static {
        SignatureFactory factory = new SignatureFactory(EnaviChargeClickListener.class, "TopPage.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.top.TopPage$4", "android.view.View", "view", "void"));
    }

    /**
     * Logs the analytics event first, then opens the list with fresh, unfilled GiftListParams.
     */
    public static final void openEnaviCharge(EnaviChargeClickListener listener) {
        TopPage page = listener.page;
        TopPageViewModel.googleAnalyticsProcess(page, "top_icon_enavi");
        ComponentActivity activity = listener.page;
        GiftListParams extras = new GiftListParams();
        Intent intent = new Intent(activity, EnaviChargeList.class);
        // The parameters are stored under TRANSITION_PARAMETER, the same key the merchant-list
        // launch uses for its parameters.
        intent.putExtra("TRANSITION_PARAMETER", extras);
        activity.startActivityForResult(intent, 4747);
    }
}
