/*
 * Drives a whole balance transfer from the top page through the shadowed NFC reader. Three cards
 * are served: the top page's card and an old and new card linked as a transfer pair. Each step
 * taps a button, holds the needed card on the reader, and waits through awaitNext for the screen
 * that step starts. At the end the old card is empty, the new card holds both balances, and the
 * server marks the transfer charged. tap and awaitNext are public static because
 * CardFunctionRulesTest reuses them.
 */
package cardfunc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.edy.errors.ApplicationShareInfo;
import gifts.CardOnReader;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtChargeNewCardComplete;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtCheckNewCardComplete;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtExplain;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtSubtractOldCardComplete;
import jp.belvevio.edyapp.android.view.top.RakutenCardFunction;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;
import topmenu.TopPageRun;

/**
 * The balance transfer as the app starts it: the top page's card-function menu entry → the transfer button → the explanation →
 * the new card is read and checked by the service → the old card is held and its whole value taken off → the new
 * card is held again and the value written onto it.
 */
@RunWith(ManifestProvidersRunner.class)
@Config(shadows = {CardOnReader.ShadowTagTechnology.class, CardOnReader.ShadowNfcF.class})
public class CardBalanceTransferTest {

    // These numbers are shared with CardFunctionRulesTest and must match the stub card list and
    // the cbt pairing.
    public static final String OLD_NO = "9876543210980001";
    public static final String NEW_NO = "9876543210980002";

    @After
    public void tearDown() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.cbt");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void theOldCardsValueEndsOnTheNewCard() throws Exception {
        // Entries are comma-separated, each number:IDm:flag; the old and new cards get the flag
        // false, unlike the top page's card.
        System.setProperty("duc.stub.cards", TopPageRun.EDY_NO + ":" + TopPageRun.IDM + ":true,"
                + OLD_NO + ":012E3C4D5E6F0001:false," + NEW_NO + ":012E3C4D5E6F0002:false");
        // The cbt property gives the pair as old number:new number.
        System.setProperty("duc.stub.cbt", OLD_NO + ":" + NEW_NO);
        DucState state = AppHost.startServer();
        // Each card on the reader has an IDm, a number and a balance; they must match the stub
        // entries above.
        CardOnReader oldCard = new CardOnReader("012E3C4D5E6F0001", OLD_NO, 4321);
        CardOnReader newCard = new CardOnReader("012E3C4D5E6F0002", NEW_NO, 500);
        CardOnReader.nfcOn();
        TopPage page = TopPageRun.open();

        TopPageRun.tapMenu(page, R.string.top_menu_card_function);
        Activity function = TopPageRun.next(page);
        assertEquals(RakutenCardFunction.class, function.getClass());
        Activity explain = tap(function, R.id.btn_rakuten_card_transfer);
        assertEquals(CbtExplain.class, explain.getClass());

        Activity check = tap(explain, R.id.CbtExplainBuyCreditCardButton);
        // The new card is held after the check screen has started, and is checked here before any
        // value moves.
        newCard.hold();
        Activity checked = awaitNext(check);
        assertEquals(AppHost.describe(check), CbtCheckNewCardComplete.class, checked.getClass());

        Activity subtract = tap(checked, R.id.CbtQuickStartCompleteButton);
        oldCard.hold();
        Activity subtracted = awaitNext(subtract);
        assertEquals(AppHost.describe(subtract), CbtSubtractOldCardComplete.class, subtracted.getClass());
        // The old card's whole value, 4321, has been taken off.
        assertEquals(0, oldCard.balance());

        Activity charge = tap(subtracted, R.id.top_page_button);
        newCard.hold();
        Activity charged = awaitNext(charge);
        assertEquals(AppHost.describe(charge), CbtChargeNewCardComplete.class, charged.getClass());
        // 500 + 4321 = 4821 on the new card.
        assertEquals(4821, newCard.balance());
        assertTrue(state.transfers.get(NEW_NO).charged);
    }

    // Returns the screen the tap starts, already started, rather than the intent.
    public static Activity tap(Activity screen, int buttonId) throws InterruptedException {
        Thread.sleep(600); // the app-wide double-tap guard
        AppHost.tap(screen.findViewById(buttonId));
        return awaitNext(screen);
    }

    /** The screen the activity starts next (card reads and the service answer on real threads), started. */
    public static Activity awaitNext(Activity from) {
        Intent next = null;
        // Up to 600 rounds of 25 ms looper idling and 25 ms real sleep, about 15 s of sleep in
        // all. getNextStartedActivity takes the intent off the queue, so each intent is returned
        // once.
        for (int i = 0; i < 600 && next == null; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // The method declares no checked exceptions, so an interrupt becomes a test
                // failure.
                throw new AssertionError(e);
            }
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("nothing started from " + AppHost.describe(from), next);
        return TopPageRun.start(next);
    }
}
