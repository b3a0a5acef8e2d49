/*
 * Launches Game from the menu on the top page. Once the shared repeat-tap guard on
 * DoubleTapAspect.lastClickTime accepts a tap, openGame logs the event and starts a fade-in on the
 * tapped view. It then fills GameParams from the campaign-area fragment, ApplicationShareInfo and
 * the card pair loaded by CardInfoFlow, and calls Game.launchForResult.
 */
package app.click.topmenu;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.balance.CardInfoFlow;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import app.edy.errors.ApplicationShareInfo;
import app.game.GameExtras;

import com.felicanetworks.mfc.Felica;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.game.Game;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.android.view.top.fragment.CampaignAreaFragment;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class GameClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final TopPage page;

    public GameClickListener(TopPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                // The view is passed through so that openGame can animate the button that was
                // tapped.
                openGame(this, view);
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = currentTime - 500L;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    static {
        SignatureFactory factory = new SignatureFactory(GameClickListener.class, "TopPage.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.top.TopPage$9", "android.view.View", "view", "void"));
    }

    public static final void openGame(GameClickListener listener, View view) {
        TopPage page = listener.page;
        TopPageViewModel.googleAnalyticsProcess(page, "top_menu_stamprally");
        TopPage page2 = listener.page;
        ViewHelpers.startFadeIn(page2, view);
        Fragment areaFragment = page2.getSupportFragmentManager().findFragmentById(R.id.campaign_area_fragment);
        // The fragment must be a CampaignAreaFragment. If none is found, or it has another type,
        // the cast or the read below throws, and onClick reports the error and launches nothing.
        CampaignAreaFragment campaignArea = (CampaignAreaFragment) areaFragment;
        GameExtras.GameParams extras = new GameExtras.GameParams();
        // Stamps are enabled only when listActive returns a non-empty list.
        extras.stampEnabled = !ApplicationShareInfo.getInstance().listActive().isEmpty();
        Felica.isFelicaSupported();
        extras.showHome = campaignArea.campaignShown;
        // The second element of the loaded pair is taken as the edyNo passed to the game.
        extras.edyNo = (String) CardInfoFlow.loadPair(page2).getSecond();
        Game.launchForResult(page2, extras);
    }
}
