package gifts;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import app.charge.CardUtils;
import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import felica.model.CardDetails;
import giftmodel.GiftChargeModel;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.gift.EnaviChargeListDetail;
import jp.belvevio.edyapp.android.view.gift.GiftChargeListDetail;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import login.SignInFlow;
import topmenu.TopPageRun;
import transition.GiftDetailArgs;

/**
 * Gifts for a card kept under the fixed IDm 9999999999999999: its row in the gift list asks for the card on the reader,
 * sends the IDm read from it to the server (device card info), which keeps the card under it, and opens the card's
 * gifts for that IDm (the IDm was taken from the chip's byte field, which a card read over NFC leaves empty); from
 * the card-issuer list, the issuer's charges for it.
 */
@RunWith(ManifestProvidersRunner.class)
@Config(shadows = {CardOnReader.ShadowTagTechnology.class, CardOnReader.ShadowNfcF.class})
public class RealIdCardGiftsTest extends SignInFlow {

    @After
    public void stopServices() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.issuerGifts");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void theCardReadSendsItsRealIdmAndOpensItsGifts() throws Exception {
        System.setProperty("duc.stub.cards",
                TopPageRun.EDY_NO + ":" + TopPageRun.IDM + ":true,9876543210987654:9999999999999999:false");
        server.duc.DucState duc = AppHost.startServer();
        Activity list = readTheFixedIdmCardFrom(R.string.top_menu_gift);
        Intent detail = AppHost.nextStarted(list);

        assertEquals(AppHost.describe(list), GiftChargeListDetail.class.getName(), detail.getComponent().getClassName());
        GiftDetailArgs.GiftDetailTransition args =
                (GiftDetailArgs.GiftDetailTransition) detail.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals("9876543210987654", args.edyNo);
        assertEquals("012E3C4D5E6F7081", args.idm);
        // the service keeps the card under the IDm read, and lists its gifts for it
        assertEquals("012E3C4D5E6F7081", duc.cardByEdyNo("9876543210987654").idm);
        Activity gifts = TopPageRun.start(detail);
        ListView shown = gifts.findViewById(R.id.list_of_gift);
        TopPageRun.waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getCount() == 2);
        assertEquals(AppHost.describe(gifts), 2, shown.getAdapter().getCount());
    }

    /** The same card in the card-issuer gift list opens the card issuer's charges for it, not the gift list's. */
    @Test
    public void fromTheCardIssuerListTheCardOpensTheIssuersCharges() throws Exception {
        System.setProperty("duc.stub.cards",
                TopPageRun.EDY_NO + ":" + TopPageRun.IDM + ":true,9876543210987654:9999999999999999:false");
        System.setProperty("duc.stub.issuerGifts", "3000");
        AppHost.startServer();
        Activity list = readTheFixedIdmCardFrom(R.string.top_menu_enavi_gift);
        Intent detail = AppHost.nextStarted(list);

        assertEquals(AppHost.describe(list), EnaviChargeListDetail.class.getName(), detail.getComponent().getClassName());
        GiftChargeModel.GiftChargeParams args = (GiftChargeModel.GiftChargeParams) detail.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals("9876543210987654", args.edyNo);
        assertEquals("012E3C4D5E6F7081", args.issuerID);
    }

    /** The signed-in member taps the fixed-IDm card's row in the list the top page's menu opens, and holds the card. */
    private Activity readTheFixedIdmCardFrom(int menu) throws Exception {
        signIn();
        AppHost.chip("issued", TopPageRun.EDY_NO, TopPageRun.IDM, 1000);
        CardOnReader.nfcOn();
        ApplicationShareInfo.getInstance().entries.clear();
        AppDatabaseHelper.Companion.setInstance(null);
        AppHost.recordCard(TopPageRun.EDY_NO, TopPageRun.IDM);
        CardDetails other = new CardDetails();
        other.edyNo = "9876543210987654";
        other.issuerId = "9999999999999999";
        CardUtils.saveCardToken(app, other, false);
        TopPage page = AppHost.topPage();
        TopPageRun.tapMenu(page, menu);
        Activity list = TopPageRun.start(AppHost.nextStarted(page));
        ListView cards = list.findViewById(R.id.listView);
        int[] row = {-1};
        TopPageRun.waitFor(() -> {
            for (int i = 0; cards.getAdapter() != null && i < cards.getAdapter().getCount(); i++) {
                if (AppHost.texts(cards.getAdapter().getView(i, null, cards)).contains("9876 5432 1098 7654")) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        Thread.sleep(600);
        cards.performItemClick(cards.getAdapter().getView(row[0], null, cards), row[0], 0);
        new CardOnReader("012E3C4D5E6F7081", "9876543210987654", 700).hold();
        return list;
    }
}
