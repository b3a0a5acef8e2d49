/*
 * Runs a full card registration against a stub server: sign in through SignInFlow's steps, issue
 * the phone's own chip card, open the top page on its card tab, tap add-card and hold a simulated
 * card to the reader. Each started intent is taken from the current screen and used to build the
 * next activity: confirm, then complete, then a fresh top page. The test checks the server's
 * record, the local database and the card tab's pager before and after. openCardTab, pagerAdapter
 * and hold are public static so the other card tests reuse the same steps, and the card constants
 * are shared with them too.
 */
package cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.click.topmenu.CampaignPagerAdapter;
import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import app.state2.SnapshotHolder;
import edy.transaction.store.EdyInfoDao;
import gifts.CardOnReader;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationComplete;
import jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationConfirm;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.android.view.top.fragment.TabCardFragment;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import login.SignInFlow;
import server.duc.DucState;
import toppage.TopPageParams;

/**
 * The card registration as the app runs it: a signed-in member's top page, card tab, the add-card page; the card held to the reader
 * is read over NFC, the member's registration check passes, CardRegistrationConfirm registers it on the member's
 * My Page, CardRegistrationComplete opens; back on the top page the card tab shows the card.
 */
@RunWith(ManifestProvidersRunner.class)
@Config(shadows = {CardOnReader.ShadowTagTechnology.class, CardOnReader.ShadowNfcF.class})
public class CardRegistrationTest extends SignInFlow {
    // The phone's own chip card, issued by AppHost.chip; openCardTab waits until the page reports
    // a chip number.
    public static final String CHIP_EDY_NO = "2000000000000001";
    public static final String CHIP_IDM = "0123456789ABCDEF";
    // The card held to the reader and registered by the test.
    public static final String CARD_EDY_NO = "9876543210987654";
    public static final String CARD_IDM = "012E3C4D5E6F7081";

    DucState duc;

    @Before
    public void startServices() throws Exception {
        // Entries are number:IDm:flag, separated by commas; both cards must be known to the stub,
        // because findCard is called on the read card just after.
        System.setProperty("duc.stub.cards", CHIP_EDY_NO + ":" + CHIP_IDM + ":true," + CARD_EDY_NO + ":" + CARD_IDM + ":false");
        duc = AppHost.startServer();
        // Clearing the member first lets the later check show that the registration itself set
        // "member-0001".
        duc.findCard(CARD_EDY_NO, CARD_IDM).myPageMember = null; // the card read is on no member's My Page yet
        AppDatabaseHelper.Companion.setInstance(null);
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @After
    public void stopServices() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void cardReadOnTheCardTabIsRegisteredAndShown() throws Exception {
        duc.findCard(CARD_EDY_NO, CARD_IDM).deviceId = "another-phone"; // on another phone's list before
        // Sign-in runs in order: start the login, pass the browser step with the password, then
        // hand the result back to the login screen.
        Login login = startLogin();
        browserStep(login, "pass1234");
        deliverToLoginScreen(login);
        AppHost.chip("issued", CHIP_EDY_NO, CHIP_IDM, 1000);
        CardOnReader.nfcOn();

        TopPage page = openCardTab();
        // Only the chip card is in the pager before the registration; afterwards the count must be
        // 2.
        assertEquals(1, pagerAdapter(page).getCount());
        Thread.sleep(600);
        AppHost.tap(page.findViewById(R.id.add_card));
        hold(CARD_IDM, CARD_EDY_NO, 2500);

        // The describe text is the failure message, so a missing confirm screen shows what the top
        // page displayed instead.
        Intent confirmIntent = AppHost.nextStarted(page);
        assertNotNull(AppHost.describe(page), confirmIntent);
        assertEquals(CardRegistrationConfirm.class.getName(), confirmIntent.getComponent().getClassName());
        CardRegistrationConfirm confirm = Robolectric.buildActivity(CardRegistrationConfirm.class, confirmIntent).setup().get();
        Thread.sleep(600);
        AppHost.tap(confirm.findViewById(R.id.registration_button));

        Intent completeIntent = AppHost.nextStarted(confirm);
        assertNotNull(AppHost.describe(confirm), completeIntent);
        assertEquals(CardRegistrationComplete.class.getName(), completeIntent.getComponent().getClassName());
        // The complete screen's transition extra carries the registered card number in name3.
        SnapshotHolder.Snapshot snapshot = (SnapshotHolder.Snapshot) completeIntent.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(CARD_EDY_NO, snapshot.name3);
        // the card is on the signed-in member's My Page, and the app keeps it
        assertEquals("member-0001", duc.findCard(CARD_EDY_NO, CARD_IDM).myPageMember);
        assertNotNull(EdyInfoDao.findOne(AppDatabaseHelper.getInstance(page), CARD_EDY_NO, null));

        CardRegistrationComplete complete = Robolectric.buildActivity(CardRegistrationComplete.class, completeIntent).setup().get();
        Thread.sleep(600);
        AppHost.tap(complete.findViewById(R.id.return_to_top_button));
        Intent top = AppHost.nextStarted(complete);
        assertEquals(TopPage.class.getName(), top.getComponent().getClassName());
        TopPage again = openCardTab();
        // The pager's cards come from the device card list, so the test waits for cardInfo before
        // reading the adapter.
        waitFor("the device's card list", () -> again.pageModel.cardInfo != null);
        assertNotNull(EdyInfoDao.findOne(AppDatabaseHelper.getInstance(again), CARD_EDY_NO, null));
        CampaignPagerAdapter cards = pagerAdapter(again);
        assertEquals(2, cards.getCount());
        // The newly registered card is expected at index 0, ahead of the chip card.
        assertEquals(CARD_EDY_NO, cards.campaigns.get(0).edyNo);
    }

    /** The top page on its card tab, once the member's stored session has shown the member's cards. */
    public static TopPage openCardTab() throws InterruptedException {
        // Asking for the card tab in the transition starts the page on that tab instead of the
        // default one.
        TopPageParams.TopPageTransition transition = new TopPageParams.TopPageTransition();
        transition.tab = TopPageParams.TAB_CARD;
        Intent intent = TopPage.createIntent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), transition, false);
        TopPage page = Robolectric.buildActivity(TopPage.class, intent).setup().get();
        // Polls until the session is signed in, the card tab fragment is shown under
        // "TOP_PAGE_TAB" and the chip number is known; without the chip card this wait cannot
        // succeed.
        waitFor("the member's cards", () -> page.loggedIn && page.cardFragment != null && page.getChipEdyNo() != null
                && page.getSupportFragmentManager().findFragmentByTag("TOP_PAGE_TAB") instanceof TabCardFragment);
        // Lets work posted during startup run before the caller taps anything.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Clears screens started during startup so callers' nextStarted sees only those their own
        // steps start.
        shadowOf(page).clearNextStartedActivities();
        return page;
    }

    public static CampaignPagerAdapter pagerAdapter(TopPage page) {
        // Throws ClassCastException if the pager's adapter is of another type.
        return (CampaignPagerAdapter) ((ViewPager) page.findViewById(R.id.pager)).getAdapter();
    }

    public static void hold(String idm, String edyNo, long balance) throws Exception {
        // A card without lost set is read in full; the balance is the amount the simulated card
        // reports.
        new CardOnReader(idm, edyNo, balance).hold();
    }
}
