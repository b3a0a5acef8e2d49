/*
 * Handles a tap on the store entry of the Campaign screen. After the shared
 * DoubleTapAspect.lastClickTime throttle, it sends an analytics event and runs a fade-in on the
 * view. It then opens EdyMerchantListActivity for result with request code 2501, passing a
 * ScreenInfo, and finishes the Campaign activity. Failures anywhere in the tap handling are
 * recorded by ErrorReporter and swallowed.
 */
package app.campaign;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.analytics.params.Analytics;
import app.analytics.params.AnalyticsParams;
import app.crash.ErrorReporter;
import app.edy.errors.ApplicationShareInfo;
import model.ScreenState;

import android.content.Intent;
import android.view.View;

import jp.belvevio.edyapp.android.view.campaign.Campaign;
import jp.belvevio.edyapp.android.view.top.EdyMerchantListActivity;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class CampaignStoreClickListener implements View.OnClickListener {
    public final Campaign campaign;

    /**
     * Built once from a parsed description of onClick and passed, together with the listener and
     * the view, to SdkInitializer.initialize on every tap.
     */
    public static final Invocation.InvocationTarget clickSignature;

    static {
        SignatureFactory factory = new SignatureFactory(CampaignStoreClickListener.class, "Campaign.java");
        clickSignature = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.campaign.Campaign$2", "android.view.View", "view", "void"));
    }

    public CampaignStoreClickListener(Campaign campaign) {
        this.campaign = campaign;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(clickSignature, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                navigateStore(this, view);
            } else {
                // A current time below the stored one means the clock went backward. The stored
                // click time is moved to 500 ms before now so the next comparison starts from the
                // past.
                long p_tim = System.currentTimeMillis();
                if (p_tim < DoubleTapAspect.lastClickTime)
                    DoubleTapAspect.lastClickTime = p_tim-500;
            }
        } catch (Throwable th) {
            ErrorReporter.getInstance().record(th);
        }
    }

    public static final void navigateStore(CampaignStoreClickListener sp, View view) {
        // The payload message is sent as the Edy number analytics parameter and copied into the
        // ScreenInfo for the merchant list.
        String edyNo = sp.campaign.model.payload.message;
        String taskId = ApplicationShareInfo.getInstance().getTaskInfo(sp.campaign).app;
        AnalyticsParams params = new AnalyticsParams();
        params.putCallerApp(taskId);
        params.putEdyNo(edyNo);
        Analytics.sendEvent("[Edy_Android_app]top", null, params, "top_menu_store");

        ViewHelpers.startFadeIn(sp.campaign, view);

        ScreenState.ScreenInfo si = new ScreenState.ScreenInfo();
        // The badge is turned off for screens opened from the campaign.
        si.showBadge = false;
        si.edyNo = sp.campaign.model.payload.message;
        Invocation.InvocationTarget i = EdyMerchantListActivity.ON_CREATE_PART;
        // ScreenInfo rides in the TRANSITION_PARAMETER extra, the same key the coupon listener
        // uses for its state.
        sp.campaign.startActivityForResult(
                new Intent(sp.campaign, EdyMerchantListActivity.class)
                        .putExtra("TRANSITION_PARAMETER", si),
                2501);
        sp.campaign.finish();
    }
}
