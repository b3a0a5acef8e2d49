/*
 * Handles a tap on the home entry of the Campaign screen. After the click throttle shared with the
 * other Campaign listeners through DoubleTapAspect.lastClickTime, it sends an analytics event,
 * runs a fade-in on the view, and finishes the Campaign activity without starting a new one.
 * Errors are recorded by ErrorReporter instead of propagating.
 */
package app.campaign;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.analytics.params.Analytics;
import app.analytics.params.AnalyticsParams;
import app.crash.ErrorReporter;
import app.edy.errors.ApplicationShareInfo;

import android.view.View;

import jp.belvevio.edyapp.android.view.campaign.Campaign;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class CampaignTopClickListener implements View.OnClickListener {
    public final Campaign campaign;

    /**
     * Parsed once from a description of onClick and handed to SdkInitializer.initialize on every
     * tap, including throttled ones.
     */
    public static final Invocation.InvocationTarget clickSignature;

    static {
        SignatureFactory factory = new SignatureFactory(CampaignTopClickListener.class, "Campaign.java");
        clickSignature = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.campaign.Campaign$1", "android.view.View", "view", "void"));
    }

    public CampaignTopClickListener(Campaign campaign) {
        this.campaign = campaign;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(clickSignature, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                navigateTopHome(this, view);
            } else {
                // Guards against a clock moved backward by resetting the stored click time to 500
                // ms before now.
                long p_tim = System.currentTimeMillis();
                if (p_tim < DoubleTapAspect.lastClickTime)
                    DoubleTapAspect.lastClickTime = p_tim-500;
            }
        } catch (Throwable th) {
            ErrorReporter.getInstance().record(th);
        }
    }

    public static final void navigateTopHome(CampaignTopClickListener sp, View view) {
        String edyNo = sp.campaign.model.payload.message;
        String taskId = ApplicationShareInfo.getInstance().getTaskInfo(sp.campaign).app;
        AnalyticsParams params = new AnalyticsParams();
        params.putCallerApp(taskId);
        params.putEdyNo(edyNo);
        // The event label top_menu_home sets this tap apart from the coupon, stamp-rally and store
        // taps, which send the same category and parameters.
        Analytics.sendEvent("[Edy_Android_app]top", null, params, "top_menu_home");

        ViewHelpers.startFadeIn(sp.campaign, view);
        // Finishing is the whole navigation, so the user returns to whatever screen lies below the
        // campaign.
        sp.campaign.finish();
    }
}
