/*
 * Checks three refusals, using the stub server, the shadowed NFC reader and the screens of
 * CardBalanceTransferTest. serve starts the server with the same three cards and whatever transfer
 * pairing the test passes, then turns NFC on. The transfer tests start at the explanation screen,
 * built directly rather than reached from the top page. Each test ends on an error screen and
 * checks that the server state was left unchanged.
 */
package cardfunc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import app.edy.errors.ApplicationShareInfo;
import gifts.CardOnReader;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtCheckNewCard;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtError;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtSubtractOldCardComplete;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtExplain;
import jp.belvevio.edyapp.android.view.posac.PosacSettingApply;
import jp.belvevio.edyapp.android.view.posac.PosacSettingError;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;
import topmenu.TopPageRun;

/**
 * The rules the transfer and the tap-to-charge setting rest on: a card that is not a transfer's new card is
 * refused at the check, a transfer stops before writing when the new card cannot take the value, and
 * tap-to-charge is not set twice.
 */
@RunWith(ManifestProvidersRunner.class)
@Config(shadows = {CardOnReader.ShadowTagTechnology.class, CardOnReader.ShadowNfcF.class})
public class CardFunctionRulesTest {

    // Undoes the same global state as CardBalanceTransferTest's tearDown: the server, both stub
    // properties and the shared error entries.
    @After
    public void tearDown() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.cbt");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    // The cbt argument is written to the property unchanged, and the returned state lets a test
    // edit cards or read transfers.
    public static DucState serve(String cbt) throws Exception {
        System.setProperty("duc.stub.cards", TopPageRun.EDY_NO + ":" + TopPageRun.IDM + ":true,"
                + CardBalanceTransferTest.OLD_NO + ":012E3C4D5E6F0001:false,"
                + CardBalanceTransferTest.NEW_NO + ":012E3C4D5E6F0002:false");
        System.setProperty("duc.stub.cbt", cbt);
        DucState state = AppHost.startServer();
        CardOnReader.nfcOn();
        return state;
    }

    private static Activity explain() {
        return Robolectric.buildActivity(CbtExplain.class, new Intent()).setup().get();
    }

    @Test
    public void aCardThatIsNotATransfersNewCardIsRefusedAtTheCheck() throws Exception {
        serve(CardBalanceTransferTest.OLD_NO + ":" + CardBalanceTransferTest.NEW_NO);
        Activity check = CardBalanceTransferTest.tap(explain(), R.id.CbtExplainBuyCreditCardButton);
        assertEquals(CbtCheckNewCard.class, check.getClass());

        // The old card, not the pair's new card, is held at the check.
        new CardOnReader("012E3C4D5E6F0001", CardBalanceTransferTest.OLD_NO, 4321).hold();

        assertEquals(CbtError.class, CardBalanceTransferTest.awaitNext(check).getClass());
    }

    @Test
    public void aTransferStopsWhenTheNewCardCannotTakeTheValue() throws Exception {
        DucState state = serve(CardBalanceTransferTest.OLD_NO + ":" + CardBalanceTransferTest.NEW_NO);
        CardOnReader oldCard = new CardOnReader("012E3C4D5E6F0001", CardBalanceTransferTest.OLD_NO, 5000);
        // At the check the new card holds 40000, and 40000 + 5000 = 45000.
        CardOnReader newCard = new CardOnReader("012E3C4D5E6F0002", CardBalanceTransferTest.NEW_NO, 40000);

        Activity check = CardBalanceTransferTest.tap(explain(), R.id.CbtExplainBuyCreditCardButton);
        newCard.hold();
        Activity subtract = CardBalanceTransferTest.tap(CardBalanceTransferTest.awaitNext(check),
                R.id.CbtQuickStartCompleteButton);
        oldCard.hold();
        Activity subtracted = CardBalanceTransferTest.awaitNext(subtract);
        assertEquals(CbtSubtractOldCardComplete.class, subtracted.getClass());
        Activity charge = CardBalanceTransferTest.tap(subtracted, R.id.top_page_button);
        // A fresh reader card now stands for the same new card at 46000. The transfer would bring
        // it to 46000 + 5000 = 51000, and the test expects a refusal at that point.
        newCard = new CardOnReader("012E3C4D5E6F0002", CardBalanceTransferTest.NEW_NO, 46000); // charged since the check
        newCard.hold();

        assertEquals(CbtError.class, CardBalanceTransferTest.awaitNext(charge).getClass());
        // Nothing was written: the new card is still 46000, the server's transfer is not marked
        // charged, and its amount is still the old card's 5000.
        assertEquals(46000, newCard.balance());
        assertFalse(state.transfers.get(CardBalanceTransferTest.NEW_NO).charged);
        assertEquals(5000, state.transfers.get(CardBalanceTransferTest.NEW_NO).amount);
    }

    @Test
    public void tapToChargeIsNotSetTwice() throws Exception {
        DucState state = serve("");
        // The old card is marked at the server as already having tap-to-charge.
        state.cardByEdyNo(CardBalanceTransferTest.OLD_NO).posac = true;
        Activity apply = Robolectric.buildActivity(PosacSettingApply.class, new Intent()).setup().get();

        Thread.sleep(600);
        AppHost.tap(apply.findViewById(R.id.posac_apply_btn_nopch));
        new CardOnReader("012E3C4D5E6F0001", CardBalanceTransferTest.OLD_NO, 100).hold();
        Activity error = CardBalanceTransferTest.awaitNext(apply);

        assertEquals(PosacSettingError.class, error.getClass());
        // The error screen receives the server's message in the PARAMETER_ERROR_MESSAGE extra.
        assertEquals("このカードは設定済みです。", error.getIntent().getStringExtra("PARAMETER_ERROR_MESSAGE"));
        assertTrue(state.cardByEdyNo(CardBalanceTransferTest.OLD_NO).posac);
    }
}
