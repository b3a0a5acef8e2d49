package gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.android.view.unregisteredcard.GiftList;
import jp.belvevio.edyapp.android.view.unregisteredcard.ReadUnregisteredCard;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;
import topmenu.TopPageRun;

/**
 * Receiving a gift onto a card that is not the phone's: top page menu → other card → gifts → the card is read
 * (a failed read's error closes with its button, and the card is read again),
 * its gift list shows the service's gifts for that card, each with its button; the first gift's button → the card is held again and the gift's value is written onto it.
 */
@RunWith(ManifestProvidersRunner.class)
@Config(shadows = {CardOnReader.ShadowTagTechnology.class, CardOnReader.ShadowNfcF.class})
public class OtherCardGiftReceiveTest {

    @After
    public void tearDown() {
        System.clearProperty("duc.stub.cards");
        AppHost.stopServer();
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void theGiftsValueEndsOnTheCard() throws Exception {
        System.setProperty("duc.stub.cards",
                TopPageRun.EDY_NO + ":" + TopPageRun.IDM + ":true,9876543210987654:012E3C4D5E6F7081:false");
        DucState state = AppHost.startServer();
        CardOnReader.nfcOn();
        CardOnReader card = new CardOnReader("012E3C4D5E6F7081", "9876543210987654", 4321);
        TopPage page = TopPageRun.open();
        TopPageRun.tapMenu(page, R.string.top_menu_other_card);
        android.app.Activity function = TopPageRun.start(AppHost.nextStarted(page));
        Thread.sleep(600);
        AppHost.tap(function.findViewById(R.id.btn_other_card_gift));
        ReadUnregisteredCard reader = (ReadUnregisteredCard) TopPageRun.start(AppHost.nextStarted(function));
        Thread.sleep(600);
        AppHost.tap(reader.findViewById(R.id.readNextBottomButton));
        // taken away too soon: the error closes with its 閉じる button, and the card is read again
        card.lost = true;
        card.hold();
        TopPageRun.waitFor(() -> AppHost.describe(reader).contains(reader.getString(R.string.err_try_nfc_tag_again)));
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        AppHost.tap(error.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        assertFalse(error.isShowing());
        card.lost = false;
        Thread.sleep(600);
        AppHost.tap(reader.findViewById(R.id.readNextBottomButton));
        card.hold();
        GiftList gifts = (GiftList) TopPageRun.start(AppHost.nextStarted(reader));
        ListView list = gifts.findViewById(R.id.gift_list);
        TopPageRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertTrue(AppHost.texts(list.getAdapter().getView(0, null, list)).contains("500"));
        assertTrue(AppHost.texts(list.getAdapter().getView(1, null, list)).contains("1,000"));
        DucState.Card onServer = state.cardByEdyNo("9876543210987654");
        assertEquals(2, onServer.gifts.size());
        // one 受け取る a row, none outside the list, and no 閉じる while there are gifts
        List<String> shown = AppHost.texts(gifts.getWindow().getDecorView());
        assertEquals(shown.toString(), 2, Collections.frequency(shown, gifts.getString(R.string.button_label_receive)));
        assertFalse(shown.toString(), shown.contains(gifts.getString(R.string.btn_close)));

        Thread.sleep(600);
        AppHost.tap(list.getChildAt(0).findViewById(R.id.gift_button));
        card.hold();
        TopPageRun.waitFor(() -> card.balance() != 4321 && list.getAdapter().getCount() == 1);

        assertEquals(AppHost.describe(gifts), 4821, card.balance());
        assertEquals(1, onServer.gifts.size());
        assertEquals(1000, onServer.gifts.get(0).amount);
        String balance = ((android.widget.TextView) gifts.findViewById(R.id.gift_edy_balance)).getText().toString();
        assertTrue(balance, balance.contains("4821"));
    }
}
