/*
 * Sets up tap-to-charge for a partner card, from the top page's card-function menu to the complete
 * screen, against a local stub service. The duc.stub.cards property must be set before
 * AppHost.startServer, and CardOnReader with the NFC shadows in @Config supplies the card once
 * hold() is called. CardBalanceTransferTest.tap and awaitNext move between screens. tearDown stops
 * the server and clears the property and shared entries so they do not leak into later tests.
 */
package cardfunc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import app.edy.errors.ApplicationShareInfo;
import gifts.CardOnReader;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.posac.PosacSettingApply;
import jp.belvevio.edyapp.android.view.posac.PosacSettingComplete;
import jp.belvevio.edyapp.android.view.posac.PosacSettingMenu;
import jp.belvevio.edyapp.android.view.top.RakutenCardFunction;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;
import topmenu.TopPageRun;

/**
 * Tap-to-charge set-up as the app starts it: the top page's card-function menu entry → tap-to-charge → set up → the partner card
 * is held to the reader, the service sets tap-to-charge for it in a session with the card → the complete screen.
 */
@RunWith(ManifestProvidersRunner.class)
@Config(shadows = {CardOnReader.ShadowTagTechnology.class, CardOnReader.ShadowNfcF.class})
public class TapToChargeSettingTest {

    // Must equal the partner card's number in the stub entry and the number given to CardOnReader.
    static final String CARD_NO = "9876543210980003";

    @After
    public void tearDown() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void tapToChargeIsSetForTheCardHeldToTheReader() throws Exception {
        // Comma-separated number:IDm:flag triples: the top page's own card with true, then the
        // partner card with false.
        System.setProperty("duc.stub.cards", TopPageRun.EDY_NO + ":" + TopPageRun.IDM + ":true,"
                + CARD_NO + ":012E3C4D5E6F0003:false");
        // Tap-to-charge is not preset for the partner card here, so the final check shows the
        // service turned it on.
        DucState state = AppHost.startServer();
        // Same IDm and number as the stub entry; 1200 is the card's balance.
        CardOnReader card = new CardOnReader("012E3C4D5E6F0003", CARD_NO, 1200);
        CardOnReader.nfcOn();
        TopPage page = TopPageRun.open();

        TopPageRun.tapMenu(page, R.string.top_menu_card_function);
        Activity function = TopPageRun.next(page);
        assertEquals(RakutenCardFunction.class, function.getClass());
        Activity menu = CardBalanceTransferTest.tap(function, R.id.btn_posac_function);
        assertEquals(PosacSettingMenu.class, menu.getClass());
        Activity apply = CardBalanceTransferTest.tap(menu, R.id.posac_menu_btn_menu1);
        assertEquals(PosacSettingApply.class, apply.getClass());

        // Sleeps for the double-tap guard because the apply button is pressed directly.
        Thread.sleep(600);
        AppHost.tap(apply.findViewById(R.id.posac_apply_btn_nopch));
        // The card is presented only after the apply tap; awaitNext then waits for the screen the
        // session ends on.
        card.hold();
        Activity complete = CardBalanceTransferTest.awaitNext(apply);

        assertEquals(AppHost.describe(apply), PosacSettingComplete.class, complete.getClass());
        // With the default of false, this passes only when the extra is present and true.
        assertTrue(complete.getIntent().getBooleanExtra("PARAMETER_IS_APPLY", false));
        assertTrue(state.cardByEdyNo(CARD_NO).posac);
        // The complete screen must carry the register caption, not the unregister one.
        assertTrue(AppHost.texts(complete.getWindow().getDecorView()).contains(
                complete.getString(R.string.posac_complete_caption_purpose_register)));
    }
}
