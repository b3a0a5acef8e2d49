package cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import edy.transaction.store.EdyInfoDao;
import gifts.CardOnReader;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import login.SignInFlow;
import server.duc.DucState;

/**
 * The checks the card registration rests on before the confirm screen: a card on another member's My Page, a card the service does
 * not know, and a card already on the member's own page are each refused with a dialog on the top page; nothing
 * is registered and no confirm screen opens.
 */
@RunWith(ManifestProvidersRunner.class)
@Config(shadows = {CardOnReader.ShadowTagTechnology.class, CardOnReader.ShadowNfcF.class})
public class CardRegistrationRulesTest extends SignInFlow {
    static final String CARD_EDY_NO = CardRegistrationTest.CARD_EDY_NO;
    static final String CARD_IDM = CardRegistrationTest.CARD_IDM;

    DucState duc;

    @Before
    public void startServices() throws Exception {
        System.setProperty("duc.stub.cards", CardRegistrationTest.CHIP_EDY_NO + ":" + CardRegistrationTest.CHIP_IDM
                + ":true," + CARD_EDY_NO + ":" + CARD_IDM + ":false");
        duc = AppHost.startServer();
        duc.findCard(CARD_EDY_NO, CARD_IDM).myPageMember = null; // the card read is on no member's My Page yet
        duc.findCard(CARD_EDY_NO, CARD_IDM).deviceId = "another-phone"; // nor one of this device's cards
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
    public void aCardOnAnotherMembersPageIsRefused() throws Exception {
        duc.findCard(CARD_EDY_NO, CARD_IDM).myPageMember = "member-0002";

        TopPage page = readOnCardTab(CARD_IDM, CARD_EDY_NO);

        refusedWith(page, page.getString(R.string.error_dialog_message_rsp_not_registered));
        assertEquals("member-0002", duc.findCard(CARD_EDY_NO, CARD_IDM).myPageMember);
    }

    @Test
    public void aCardTheServiceDoesNotKnowIsRefused() throws Exception {
        TopPage page = readOnCardTab("01AA02BB03CC04DD", "1111222233334444");

        refusedWith(page, "このカードはご利用いただけません。");
        assertNull(EdyInfoDao.findOne(AppDatabaseHelper.getInstance(page), "1111222233334444", null));
    }

    @Test
    public void aCardAlreadyOnTheMembersOwnPageIsRefused() throws Exception {
        duc.findCard(CARD_EDY_NO, CARD_IDM).myPageMember = "member-0001";

        TopPage page = readOnCardTab(CARD_IDM, CARD_EDY_NO);

        refusedWith(page, page.getString(R.string.ducpointapp_error_message_security_common_account));
    }

    /** A signed-in member's top page, card tab, add-card page; the card is held to the reader. */
    TopPage readOnCardTab(String idm, String edyNo) throws Exception {
        Login login = startLogin();
        browserStep(login, "pass1234");
        deliverToLoginScreen(login);
        AppHost.chip("issued", CardRegistrationTest.CHIP_EDY_NO, CardRegistrationTest.CHIP_IDM, 1000);
        CardOnReader.nfcOn();
        TopPage page = CardRegistrationTest.openCardTab();
        Thread.sleep(600);
        AppHost.tap(page.findViewById(R.id.add_card));
        CardRegistrationTest.hold(idm, edyNo, 700);
        return page;
    }

    /** The top page shows a dialog with the message; no screen opens and the card is not kept. */
    static void refusedWith(TopPage page, String message) throws InterruptedException {
        for (int i = 0; i < 400 && !AppHost.describe(page).contains(message); i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(AppHost.describe(page), AppHost.describe(page).contains(message));
        Intent next = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
        assertNull(next == null ? null : next.getComponent().getClassName(), next);
        assertNull(EdyInfoDao.findOne(AppDatabaseHelper.getInstance(page), CARD_EDY_NO, null));
    }
}
