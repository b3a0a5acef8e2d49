package gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.edy.dialogdata.SingleIntPayloadHolder;
import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtCheckNewCard;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtCheckNewCardComplete;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtExplain;
import jp.belvevio.edyapp.android.view.top.RakutenCardFunction;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

/**
 * J24 as the app starts it: the top page's card-function menu entry, the balance-transfer button, the explanation's
 * next button; the reissued card held to the reader is checked by the server against the transfer the card
 * company booked, and the check's completion screen opens with the transfer's token and the card's balance.
 */
@RunWith(ManifestProvidersRunner.class)
@Config(shadows = {CardOnReader.ShadowTagTechnology.class, CardOnReader.ShadowNfcF.class})
public class BalanceTransferTest {

    static final String OLD_CARD = "9876543210980001";
    static final String NEW_CARD = "9876543210987654";
    static final String NEW_IDM = "012E3C4D5E6F7081";

    @After
    public void tearDown() {
        AppHost.stopServer();
        ApplicationShareInfo.getInstance().entries.clear();
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.cbt");
    }

    private static Intent next(Activity from) throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 400 && intent == null; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(AppHost.describe(from), intent);
        return intent;
    }

    @Test
    @org.junit.Ignore("J24 not reached: after the card is read (code 7) the screen never sends cbt_check_new_card; "
            + "the reader's transaction check step (NfcEdyReader, code 8-10) stalls here")
    public void reissuedCardIsCheckedForItsTransfer() throws Exception {
        System.setProperty("duc.stub.cards", GiftListFromTopPageTest.EDY_NO + ":" + GiftListFromTopPageTest.IDM
                + ":true," + OLD_CARD + ":012E3C4D5E6F0001:false," + NEW_CARD + ":" + NEW_IDM + ":false");
        System.setProperty("duc.stub.cbt", OLD_CARD + ":" + NEW_CARD);
        DucState state = AppHost.startServer();
        AppHost.chip("issued", GiftListFromTopPageTest.EDY_NO, GiftListFromTopPageTest.IDM, 1000);
        CardOnReader.nfcOn();
        TopPage page = GiftListFromTopPageTest.openTopPage();

        Intent intent = GiftListFromTopPageTest.tapMenu(page, R.string.top_menu_card_function);
        assertEquals(RakutenCardFunction.class.getName(), intent.getComponent().getClassName());
        RakutenCardFunction function = Robolectric.buildActivity(RakutenCardFunction.class, intent).setup().get();
        Thread.sleep(600);
        function.findViewById(R.id.btn_rakuten_card_transfer).performClick();
        intent = next(function);
        assertEquals(CbtExplain.class.getName(), intent.getComponent().getClassName());
        CbtExplain explain = Robolectric.buildActivity(CbtExplain.class, intent).setup().get();
        Thread.sleep(600);
        explain.findViewById(R.id.CbtExplainBuyCreditCardButton).performClick();
        intent = next(explain);
        assertEquals(CbtCheckNewCard.class.getName(), intent.getComponent().getClassName());
        CbtCheckNewCard check = Robolectric.buildActivity(CbtCheckNewCard.class, intent).setup().get();

        new CardOnReader(NEW_IDM, NEW_CARD, 2500).hold();
        for (int i = 0; i < 800 && (intent = shadowOf(check).getNextStartedActivity()) == null; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertNotNull(AppHost.describe(check) + " transfer token: " + state.transfers.get(NEW_CARD).token, intent);

        assertEquals(CbtCheckNewCardComplete.class.getName(), intent.getComponent().getClassName());
        SingleIntPayloadHolder.SingleIntPayload payload =
                (SingleIntPayloadHolder.SingleIntPayload) intent.getSerializableExtra("TRANSITION_PARAMETER");
        DucState.Transfer transfer = state.transfers.get(NEW_CARD);
        assertNotNull(transfer.token);
        assertEquals(transfer.token, payload.label);
        assertEquals(2500, payload.count3);
        assertEquals(2500, transfer.newCardBalance);
    }
}
