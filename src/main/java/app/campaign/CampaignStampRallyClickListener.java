/*
 * Handles a tap on the stamp-rally entry of the Campaign screen. After the click throttle shared
 * through DoubleTapAspect.lastClickTime, it sends an analytics event, runs a fade-in on the view,
 * launches the game screen with parameters built from the campaign, and finishes the Campaign
 * activity. Exceptions raised along this path are reported through ErrorReporter instead of
 * propagating.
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
import app.game.GameExtras;

import android.view.View;

import jp.belvevio.edyapp.android.view.campaign.Campaign;
import jp.belvevio.edyapp.android.view.game.Game;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class CampaignStampRallyClickListener implements View.OnClickListener {
    public final Campaign campaign;

    /**
     * Built once from a parsed description of onClick and passed to SdkInitializer.initialize on
     * every tap, before throttling.
     */
    public static final Invocation.InvocationTarget clickSignature;

    static {
        SignatureFactory factory = new SignatureFactory(CampaignStampRallyClickListener.class, "Campaign.java");
        clickSignature = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.campaign.Campaign$3", "android.view.View", "view", "void"));
    }

    public CampaignStampRallyClickListener(Campaign campaign) {
        this.campaign = campaign;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(clickSignature, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                navigateStampRally(this, view);
            } else {
                // If the clock has moved behind the stored click time, the stored time is pulled
                // back to 500 ms before now so it no longer lies in the future.
                long p_tim = System.currentTimeMillis();
                if (p_tim < DoubleTapAspect.lastClickTime)
                    DoubleTapAspect.lastClickTime = p_tim-500;
            }
        } catch (Throwable th) {
            ErrorReporter.getInstance().record(th);
        }
    }

    public static final void navigateStampRally(CampaignStampRallyClickListener sp, View view) {
        // The payload message is used both as the analytics Edy number and as the edyNo passed to
        // the game.
        String edyNo = sp.campaign.model.payload.message;
        String taskId = ApplicationShareInfo.getInstance().getTaskInfo(sp.campaign).app;
        AnalyticsParams params = new AnalyticsParams();
        params.putCallerApp(taskId);
        params.putEdyNo(edyNo);
        Analytics.sendEvent("[Edy_Android_app]top", null, params, "top_menu_stamprally");

        ViewHelpers.startFadeIn(sp.campaign, view);

        GameExtras.GameParams gp = new GameExtras.GameParams();
        // Stamps are enabled only when ApplicationShareInfo reports at least one active entry.
        gp.stampEnabled = !ApplicationShareInfo.getInstance().listActive().isEmpty();
        NfcUtils.isFelicaAppInstalled(sp.campaign);
        gp.showHome = false;
        gp.edyNo = sp.campaign.model.payload.message;
        // Game.launchForResult starts the game screen from the campaign activity, which then
        // finishes.
        Game.launchForResult(sp.campaign, gp);
        sp.campaign.finish();
    }
}
