/*
 * Opens EdyMerchantListActivity from the store menu on the top page. Once the shared repeat-tap
 * guard on DoubleTapAspect.lastClickTime accepts a tap, openMerchantList logs top_menu_store,
 * fades in the tapped view and builds a ScreenInfo. The ScreenInfo's badge flag copies the
 * campaign-area fragment's campaignShown, and its edyNo is the second element of CardInfoFlow's
 * pair. The activity is then started for a result under request code 2501.
 */
package app.click.topmenu;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.balance.CardInfoFlow;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import model.ScreenState;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.EdyMerchantListActivity;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.android.view.top.fragment.CampaignAreaFragment;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class MerchantListClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget joinPoint;
    public final TopPage page;

    public MerchantListClickListener(TopPage page) {
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, this, this, view));
        try {
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                openMerchantList(this, view);
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // When the clock has moved back below the stamp, the stamp becomes now minus
                    // 500 ms (now 6,000 and stamp 7,000 give 5,500).
                    DoubleTapAspect.lastClickTime = currentTime - 500L;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    static {
        SignatureFactory factory = new SignatureFactory(MerchantListClickListener.class, "TopPage.java");
        joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.top.TopPage$8", "android.view.View", "view", "void"));
    }

    public static final void openMerchantList(MerchantListClickListener listener, View view) {
        TopPage page = listener.page;
        TopPageViewModel.googleAnalyticsProcess(page, "top_menu_store");
        TopPage page2 = listener.page;
        ViewHelpers.startFadeIn(page2, view);
        Fragment areaFragment = page2.getSupportFragmentManager().findFragmentById(R.id.campaign_area_fragment);
        // This relies on the top page holding a CampaignAreaFragment with this id. Otherwise the
        // cast or the campaignShown read throws, onClick reports it and no activity starts.
        CampaignAreaFragment campaignArea = (CampaignAreaFragment) areaFragment;
        ScreenState.ScreenInfo screenInfo = new ScreenState.ScreenInfo();
        screenInfo.showBadge = campaignArea.campaignShown;
        screenInfo.edyNo = (String) CardInfoFlow.loadPair(page2).getSecond();
        Intent intent = new Intent(page2, EdyMerchantListActivity.class);
        // The ScreenInfo is passed under TRANSITION_PARAMETER, so it must be Serializable or
        // Parcelable for an Intent putExtra overload to accept it.
        intent.putExtra("TRANSITION_PARAMETER", screenInfo);
        page2.startActivityForResult(intent, 2501);
    }
}
