/*
 * Handles a tap on the coupon entry of the Campaign screen. After a click throttle, it sends an
 * analytics event, runs a fade-in on the view, opens the Coupon activity for result with request
 * code 2501, and finishes the Campaign activity. The throttle state is the static
 * DoubleTapAspect.lastClickTime, which the other Campaign click listeners also read and write. A
 * tap on any of them therefore holds off taps on the rest until ViewHelpers.hasElapsed accepts the
 * stored time.
 */
package app.campaign;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.NfcUtils;
import app.charge.ViewHelpers;
import app.analytics.params.Analytics;
import app.analytics.params.AnalyticsParams;
import app.crash.ErrorReporter;
import app.edy.errors.ApplicationShareInfo;

import android.content.Intent;
import android.view.View;

import jp.belvevio.edyapp.android.view.campaign.Campaign;
import jp.belvevio.edyapp.android.view.coupon.Coupon;

import state.SessionState;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class CampaignCouponClickListener implements View.OnClickListener {
    public final Campaign campaign;

    /**
     * Built once per class from a parsed description of onClick. It is passed, with the listener
     * and the view, to SdkInitializer.initialize at the start of every click.
     */
    public static final Invocation.InvocationTarget clickSignature;

    static {
        SignatureFactory factory = new SignatureFactory(CampaignCouponClickListener.class, "Campaign.java");
        clickSignature = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.campaign.Campaign$4", "android.view.View", "view", "void"));
    }

    public CampaignCouponClickListener(Campaign campaign) {
        this.campaign = campaign;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Runs before the throttle check, so it is called even for taps that are then ignored.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(clickSignature, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                navigateCoupon(this, view);
            } else {
                // A current time earlier than the stored click time means the clock moved
                // backward. The stored time is reset to 500 ms before now so it is no longer in
                // the future.
                long p_tim = System.currentTimeMillis();
                if (p_tim < DoubleTapAspect.lastClickTime)
                    DoubleTapAspect.lastClickTime = p_tim-500;
            }
        } catch (Throwable th) {
            // Any exception or error from navigation or analytics is reported and swallowed, so a
            // failing tap never propagates to the view system.
            ErrorReporter.getInstance().record(th);
        }
    }

    public static final void navigateCoupon(CampaignCouponClickListener sp, View view) {
        // The campaign payload message is sent as the Edy number analytics parameter and reused
        // below as the label of the state handed to the coupon screen.
        String edyNo = sp.campaign.model.payload.message;
        String taskId = ApplicationShareInfo.getInstance().getTaskInfo(sp.campaign).app;
        AnalyticsParams params = new AnalyticsParams();
        params.putCallerApp(taskId);
        params.putEdyNo(edyNo);
        Analytics.sendEvent("[Edy_Android_app]top", null, params, "top_menu_coupon");

        ViewHelpers.startFadeIn(sp.campaign, view);

        SessionState.StateDetail stateDetail = new SessionState.StateDetail();
        ApplicationShareInfo.getInstance().listActive().isEmpty();
        NfcUtils.isFelicaAppInstalled(sp.campaign);
        stateDetail.enabled = false;
        stateDetail.label = sp.campaign.model.payload.message;
        Invocation.InvocationTarget i = Coupon.ON_CREATE_SITE;
        // The state travels under the TRANSITION_PARAMETER extra, and the Campaign activity
        // finishes right after the launch.
        sp.campaign.startActivityForResult(
                new Intent(sp.campaign, Coupon.class)
                        .putExtra("TRANSITION_PARAMETER", stateDetail),
                2501);
        sp.campaign.finish();
    }
}
