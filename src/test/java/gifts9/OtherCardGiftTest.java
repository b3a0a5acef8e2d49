package gifts9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import app.edy.errors.ApplicationShareInfo;
import gifts.CardOnReader;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.android.view.unregisteredcard.GiftList;
import jp.belvevio.edyapp.android.view.unregisteredcard.ReadUnregisteredCard;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import topmenu.TopPageRun;

/**
 * J33, the gifts of a card that is not the phone's: top page menu → other card → gifts → the card on the reader is
 * read and its gift list (GiftList) shows the gifts the service holds for that card.
 */
@RunWith(ManifestProvidersRunner.class)
@Config(shadows = {CardOnReader.ShadowTagTechnology.class, CardOnReader.ShadowNfcF.class})
public class OtherCardGiftTest {

    @After
    public void tearDown() {
        System.clearProperty("duc.stub.cards");
        AppHost.stopServer();
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void theOtherCardsGiftsAreListed() throws Exception {
        System.setProperty("duc.stub.cards",
                TopPageRun.EDY_NO + ":" + TopPageRun.IDM + ":true,9876543210987654:012E3C4D5E6F7081:false");
        AppHost.startServer();
        CardOnReader.nfcOn();
        CardOnReader card = new CardOnReader("012E3C4D5E6F7081", "9876543210987654", 4321);
        TopPage page = TopPageRun.open();
        TopPageRun.tapMenu(page, R.string.top_menu_other_card);
        android.app.Activity function = TopPageRun.start(AppHost.nextStarted(page));
        Thread.sleep(600);
        function.findViewById(R.id.btn_other_card_gift).performClick();
        ReadUnregisteredCard reader = (ReadUnregisteredCard) TopPageRun.start(AppHost.nextStarted(function));
        Thread.sleep(600);
        reader.findViewById(R.id.readNextBottomButton).performClick();
        card.hold();
        GiftList gifts = (GiftList) TopPageRun.start(AppHost.nextStarted(reader));

        ListView list = gifts.findViewById(R.id.gift_list);
        TopPageRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(AppHost.describe(gifts), 2, list.getAdapter().getCount());
        assertTrue(AppHost.texts(list.getAdapter().getView(0, null, list)).contains("500"));
        assertTrue(AppHost.texts(list.getAdapter().getView(1, null, list)).contains("1,000"));
    }
}
