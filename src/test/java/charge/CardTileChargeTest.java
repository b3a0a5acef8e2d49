package charge;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.charge.CardUtils;
import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import chargeparams.CreditCardChargeTransition;
import felica.model.CardDetails;
import gifts.CardOnReader;
import jp.belvevio.edyapp.android.view.charge.CreditCardCharge;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * The charge from a card tile: the charge button of a registered card (not the phone's) has the view model read the card
 * held to the reader; the card read goes to the charge flow (LeadChargeLauncher), which asks the server for the
 * card's charge method and opens its charge screen for that card.
 */
@RunWith(ManifestProvidersRunner.class)
@Config(shadows = {CardOnReader.ShadowTagTechnology.class, CardOnReader.ShadowNfcF.class})
public class CardTileChargeTest {
    static final String CHIP_EDY_NO = "2000000000000001";
    static final String CHIP_IDM = "0123456789ABCDEF";
    static final String CARD_EDY_NO = "9876543210987654";
    static final String CARD_IDM = "012E3C4D5E6F7081";

    @Before
    public void startServer() throws Exception {
        System.setProperty("duc.stub.cards", CHIP_EDY_NO + ":" + CHIP_IDM + ":true," + CARD_EDY_NO + ":" + CARD_IDM + ":false");
        System.setProperty("duc.stub.chargeMethod", "0"); // credit card
        AppHost.startServer();
        AppDatabaseHelper.Companion.setInstance(null);
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @After
    public void stopServer() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.chargeMethod");
        ApplicationShareInfo.getInstance().entries.clear();
        AppDatabaseHelper.Companion.setInstance(null);
    }

    @Test
    public void theCardTilesChargeReadsTheCardAndOpensItsChargeScreen() throws Exception {
        AppHost.chip("issued", CHIP_EDY_NO, CHIP_IDM, 1000);
        CardOnReader.nfcOn();
        // the member's card kept on the phone as the card list keeps it (not the phone's own e-money)
        CardDetails card = new CardDetails();
        card.edyNo = CARD_EDY_NO;
        card.issuerId = CARD_IDM;
        CardUtils.saveCardToken(RuntimeEnvironment.getApplication(), card, false);
        TopPage page = AppHost.topPage();

        Thread.sleep(600); // the app-wide double-tap guard
        page.onSecondaryAction(CARD_EDY_NO); // the card tile's charge button (EdyCardFragment)
        new CardOnReader(CARD_IDM, CARD_EDY_NO, 500).hold();

        Intent next = AppHost.nextStarted(page);
        assertEquals(AppHost.describe(page), CreditCardCharge.class.getName(), next.getComponent().getClassName());
        CreditCardChargeTransition.Parameter params =
                (CreditCardChargeTransition.Parameter) next.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(CARD_EDY_NO, params.getIssuedParam().label);
    }
}
