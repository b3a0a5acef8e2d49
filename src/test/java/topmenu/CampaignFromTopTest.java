/*
 * Checks that tapping the campaign entry in the top page's menu starts Campaign with the chip's
 * card number in its model payload, and that its web view last loaded the campaign URL resource.
 * The TopPageRun helpers run in a fixed order: open the page, tap the menu item, then take the
 * activity started next.
 */
package topmenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.campaign.Campaign;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/** Campaigns: the top page's campaign entry opens Campaign, which loads the service's campaign page for the chip's card. */
@RunWith(ManifestProvidersRunner.class)
public class CampaignFromTopTest {

    @After
    public void tearDown() {
        // ApplicationShareInfo is reached through getInstance, so its entries outlive a single
        // test; clearing them keeps one test's shared data from reaching the next.
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void theCampaignEntryOpensTheCampaignPage() throws Exception {
        TopPage page = TopPageRun.open();

        TopPageRun.tapMenu(page, R.string.top_menu_campaign);

        Activity campaign = TopPageRun.next(page);
        assertEquals(Campaign.class, campaign.getClass());
        assertEquals(TopPageRun.EDY_NO, ((Campaign) campaign).model.payload.message);
        assertEquals(campaign.getString(R.string.campaign_url),
                shadowOf(((Campaign) campaign).webView).getLastLoadedUrl());
    }
}
