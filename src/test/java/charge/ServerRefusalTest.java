package charge;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.charge.CardUtils;
import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import felica.model.CardDetails;
import gifts.CardOnReader;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * An error reply of the service on the app's own path: the card tile's charge (LeadChargeLauncher → ChargeFlow) asks
 * the server replacement about a card it does not know; the refusal (stat NG, code 10100012001 and its message)
 * is shown on the top page with the service's message, and no charge screen opens.
 */
@RunWith(ManifestProvidersRunner.class)
@Config(shadows = {CardOnReader.ShadowTagTechnology.class, CardOnReader.ShadowNfcF.class})
public class ServerRefusalTest {
    static final String CHIP_EDY_NO = "2000000000000001";
    static final String CHIP_IDM = "0123456789ABCDEF";
    static final String CARD_EDY_NO = "9876543210987654";
    static final String CARD_IDM = "012E3C4D5E6F7081";

    @Before
    public void startServer() throws Exception {
        System.setProperty("duc.stub.cards", CHIP_EDY_NO + ":" + CHIP_IDM + ":true"); // the tile's card is unknown there
        AppHost.startServer();
        AppDatabaseHelper.Companion.setInstance(null);
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @After
    public void stopServer() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        ApplicationShareInfo.getInstance().entries.clear();
        AppDatabaseHelper.Companion.setInstance(null);
    }

    @Test
    public void anUnknownCardsChargeShowsTheServicesRefusal() throws Exception {
        AppHost.chip("issued", CHIP_EDY_NO, CHIP_IDM, 1000);
        CardOnReader.nfcOn();
        CardDetails card = new CardDetails();
        card.edyNo = CARD_EDY_NO;
        card.issuerId = CARD_IDM;
        CardUtils.saveCardToken(RuntimeEnvironment.getApplication(), card, false);
        TopPage page = AppHost.topPage();

        Thread.sleep(600); // the app-wide double-tap guard
        page.onSecondaryAction(CARD_EDY_NO); // the card tile's charge button
        new CardOnReader(CARD_IDM, CARD_EDY_NO, 500).hold();

        String shown = "";
        for (int i = 0; i < 300 && !shown.contains("このカードはご利用いただけません。"); i++) {
            Thread.sleep(50);
            AppHost.idle();
            shown = AppHost.describe(page);
        }
        assertTrue(shown, shown.contains("このカードはご利用いただけません。"));
        assertNull(AppHost.startedWithin(page, 500));
    }
}
