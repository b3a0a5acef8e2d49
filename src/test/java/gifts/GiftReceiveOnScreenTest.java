package gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.felicanetworks.mfc.ChipStore;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.edy.errors.ApplicationShareInfo;
import app.database.AppDatabaseHelper;
import org.robolectric.RuntimeEnvironment;
import jp.belvevio.edyapp.R;
import android.app.Activity;
import jp.belvevio.edyapp.android.view.gift.EnaviChargeListDetail;
import jp.belvevio.edyapp.android.view.gift.GiftChargeListDetail;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import topmenu.TopPageRun;

/**
 * Receiving gifts on their screens, from the top page's gift menu: the gift list shows the phone's card with the number of gifts
 * waiting; the card's gift list (GiftChargeListDetail with its GiftChargeFragment) receives one gift with the row's button — the amount is on the chip and the list, fetched
 * again, no longer has it — or all of them with the collective receive (GiftCollectiveChargeFragment), which
 * preselects only the gifts that fit under the card's holding limit.
 */
@RunWith(ManifestProvidersRunner.class)
public class GiftReceiveOnScreenTest {

    private static server.signin.SignInServer signIn;

    @After
    public void tearDown() {
        System.clearProperty("felica.chip.retentionLimit");
        System.clearProperty("duc.stub.issuerGifts");
        AppHost.stopServer();
        if (signIn != null) {
            signIn.stop();
            signIn = null;
        }
        ApplicationShareInfo.getInstance().entries.clear();
    }

    /** Top page (the chip holding this balance, up to 50,000) → gift menu → the phone's card → its two gifts, shown. */
    public static GiftChargeListDetail openCardsGifts(long balance) throws Exception {
        return (GiftChargeListDetail) openGifts(R.string.top_menu_gift, balance, 2);
    }

    /** Top page → this gift menu entry → the phone's card in its list → the card's gift list, with this many rows. */
    public static Activity openGifts(int menu, long balance, int rows) throws Exception {
        System.setProperty("felica.chip.retentionLimit", "50000");
        AppHost.chip("issued", TopPageRun.EDY_NO, TopPageRun.IDM, balance);
        AppHost.startServer();
        // the member sign-in service the gift list asks whether a member is signed in
        signIn = server.signin.SignInServer.start(server.signin.SignInServer.DEFAULT_PORT);
        new r10.one.auth.ServiceCacheInitializer().create(RuntimeEnvironment.getApplication());
        ApplicationShareInfo.getInstance().entries.clear();
        AppDatabaseHelper.Companion.setInstance(null);
        AppHost.recordCard(TopPageRun.EDY_NO, TopPageRun.IDM);
        TopPage page = AppHost.topPage();
        TopPageRun.tapMenu(page, menu);
        Activity list = TopPageRun.start(AppHost.nextStarted(page));
        ListView cards = list.findViewById(R.id.listView);
        TopPageRun.waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > 0);
        int row = 0;
        while (!AppHost.texts(cards.getAdapter().getView(row, null, cards)).contains("2000 0000 0000 0001")) {
            row++;
        }
        // the card's row tells how many gifts wait (a signed-out member also gets the sign-in message row)
        List<String> shown = AppHost.texts(cards.getAdapter().getView(row, null, cards));
        assertTrue(shown.toString(), shown.contains(String.valueOf(rows)));
        Thread.sleep(600);
        cards.performItemClick(cards.getAdapter().getView(row, null, cards), row, 0);
        Activity detail = TopPageRun.start(AppHost.nextStarted(list));
        ListView gifts = detail.findViewById(R.id.list_of_gift);
        TopPageRun.waitFor(() -> gifts.getAdapter() != null && gifts.getAdapter().getCount() == rows);
        assertEquals(AppHost.describe(detail), rows, gifts.getAdapter().getCount());
        return detail;
    }

    @Test
    public void aGiftReceivedFromTheListIsOnTheChipAndGoneFromTheList() throws Exception {
        GiftChargeListDetail detail = openCardsGifts(1000);
        ListView gifts = detail.findViewById(R.id.list_of_gift);
        assertTrue(AppHost.texts(gifts.getAdapter().getView(0, null, gifts)).contains("500"));

        Thread.sleep(600);
        AppHost.tap(gifts.getChildAt(0).findViewById(R.id.btn_gift_charge));
        TopPageRun.waitFor(() -> ChipStore.get().getBalance() == 1500 && gifts.getAdapter().getCount() == 1);

        assertEquals(AppHost.describe(detail), 1500, ChipStore.get().getBalance());
        assertEquals(1, gifts.getAdapter().getCount());
        assertTrue(AppHost.texts(gifts.getAdapter().getView(0, null, gifts)).contains("1,000"));
    }

    @Test
    public void theCollectiveReceiveTakesEveryGiftThatFitsAndReturnsToTheTopPage() throws Exception {
        GiftChargeListDetail detail = openCardsGifts(1000);

        Thread.sleep(600);
        AppHost.tap(detail.findViewById(R.id.btn_exec));
        AppHost.idle();
        ListView choice = detail.findViewById(2131296792);
        assertNotNull(AppHost.describe(detail), choice);
        assertTrue(choice.isItemChecked(0) && choice.isItemChecked(1));
        Thread.sleep(600);
        AppHost.tap(detail.findViewById(2131296791));
        Intent top = AppHost.nextStarted(detail);

        assertEquals(TopPage.class.getName(), top.getComponent().getClassName());
        assertEquals(2500, ChipStore.get().getBalance());
    }

    @Test
    public void aGiftOverTheHoldingLimitIsNotPreselectedAndStaysWaiting() throws Exception {
        // the card holds 49,000 yen: the 500 yen gift fits under 50,000, the 1,000 yen gift no longer does
        GiftChargeListDetail detail = openCardsGifts(49000);
        ListView gifts = detail.findViewById(R.id.list_of_gift);

        Thread.sleep(600);
        AppHost.tap(detail.findViewById(R.id.btn_exec));
        AppHost.idle();
        ListView choice = detail.findViewById(2131296792);
        assertTrue(choice.isItemChecked(0));
        assertFalse(choice.isItemChecked(1));
        Thread.sleep(600);
        AppHost.tap(detail.findViewById(2131296791));
        // back on the card's gifts, fetched again: the one that did not fit still waits
        TopPageRun.waitFor(() -> {
            ListView shown = detail.findViewById(R.id.list_of_gift);
            return shown != null && shown != gifts && shown.getAdapter() != null && shown.getAdapter().getCount() == 1;
        });

        assertEquals(AppHost.describe(detail), 49500, ChipStore.get().getBalance());
        ListView left = detail.findViewById(R.id.list_of_gift);
        assertEquals(1, left.getAdapter().getCount());
        assertTrue(AppHost.texts(left.getAdapter().getView(0, null, left)).contains("1,000"));
    }

    /** The card issuer's gift list shows only the issuer's gift charge; receiving it puts it on the chip. */
    @Test
    public void theIssuersGiftChargeIsListedApartAndReceivedOntoTheChip() throws Exception {
        System.setProperty("duc.stub.issuerGifts", "3000");
        Activity detail = openGifts(R.string.top_menu_enavi_gift, 1000, 1);
        assertEquals(EnaviChargeListDetail.class, detail.getClass());
        ListView gifts = detail.findViewById(R.id.list_of_gift);
        assertTrue(AppHost.texts(gifts.getAdapter().getView(0, null, gifts)).contains("3,000"));

        Thread.sleep(600);
        AppHost.tap(gifts.getChildAt(0).findViewById(R.id.btn_gift_charge));
        Intent top = AppHost.nextStarted(detail);

        assertEquals(TopPage.class.getName(), top.getComponent().getClassName());
        assertEquals(4000, ChipStore.get().getBalance());
    }
}
