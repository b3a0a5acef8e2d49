/*
 * Runs the add-card read against a stub server and a simulated card on the NFC reader that is
 * taken off partway through the read, starting from SignInFlow's sign-in and the top page's card
 * tab. Setup lists two cards for the stub through a system property, then marks the card to be
 * read as on no member's page and on another device. The test idles the main looper in short steps
 * until the retry message shows. It then checks that no screen started, the server record still
 * has no member, and the local database holds no row for the card.
 */
package cards;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import edy.transaction.store.EdyInfoDao;
import gifts.CardOnReader;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.android.view.top.fragment.TabCardFragment;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import login.SignInFlow;
import server.duc.DucState;
import toppage.TopPageParams;

/**
 * The card registration's read step: a card taken off the reader while it is read is not registered; the top page asks to hold it
 * again, no confirm screen opens, the service's record of the card is untouched and the app keeps no card.
 */
@RunWith(ManifestProvidersRunner.class)
@Config(shadows = {CardOnReader.ShadowTagTechnology.class, CardOnReader.ShadowNfcF.class})
public class CardReadFailureTest extends SignInFlow {
    // The card held to the reader; it matches the second entry in the stub's card list.
    static final String CARD_EDY_NO = "9876543210987654";
    static final String CARD_IDM = "012E3C4D5E6F7081";

    DucState duc;

    @Before
    public void startServices() throws Exception {
        // Entries are number:IDm:flag, separated by commas; the first is the phone chip's card
        // that the test later issues with AppHost.chip.
        System.setProperty("duc.stub.cards", "2000000000000001:0123456789ABCDEF:true," + CARD_EDY_NO + ":" + CARD_IDM + ":false");
        duc = AppHost.startServer();
        // Starting with no member lets the final check show that the failed read did not register
        // the card.
        duc.findCard(CARD_EDY_NO, CARD_IDM).myPageMember = null;
        duc.findCard(CARD_EDY_NO, CARD_IDM).deviceId = "another-phone"; // not one of this device's cards yet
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
    public void aCardLostDuringTheReadIsNotRegistered() throws Exception {
        signIn();
        AppHost.chip("issued", "2000000000000001", "0123456789ABCDEF", 1000);
        CardOnReader.nfcOn();
        TopPageParams.TopPageTransition transition = new TopPageParams.TopPageTransition();
        transition.tab = TopPageParams.TAB_CARD;
        TopPage page = Robolectric.buildActivity(TopPage.class,
                TopPage.createIntent(ApplicationProvider.getApplicationContext(), transition, false)).setup().get();
        waitFor("the card tab", () -> page.loggedIn && page.cardFragment != null
                && page.getSupportFragmentManager().findFragmentByTag("TOP_PAGE_TAB") instanceof TabCardFragment);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Screens started while the page was setting up are dropped, so the later check sees only
        // what the read started.
        shadowOf(page).clearNextStartedActivities();

        Thread.sleep(600);
        AppHost.tap(page.findViewById(R.id.add_card));
        CardOnReader card = new CardOnReader(CARD_IDM, CARD_EDY_NO, 700);
        // With lost set, the simulated card is removed during the read instead of being read in
        // full.
        card.lost = true;
        card.hold();

        String message = page.getString(R.string.err_try_nfc_tag_again);
        // At most 400 rounds, each advancing the main looper 25 ms and sleeping 20 ms of real time
        // so background work can post back; the loop stops early once the message shows.
        for (int i = 0; i < 400 && !AppHost.describe(page).contains(message); i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(AppHost.describe(page), AppHost.describe(page).contains(message));
        Intent next = AppHost.startedWithin(page, 1000);
        // The message gives the class name of any screen that did start, making a failure
        // readable.
        assertNull(next == null ? null : next.getComponent().getClassName(), next);
        assertNull(duc.findCard(CARD_EDY_NO, CARD_IDM).myPageMember);
        // An absent row shows the app kept no card after the failed read.
        assertNull(EdyInfoDao.findOne(AppDatabaseHelper.getInstance(page), CARD_EDY_NO, null));
    }
}
