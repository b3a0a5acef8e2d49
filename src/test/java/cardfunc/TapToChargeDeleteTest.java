/*
 * Turns tap-to-charge off for a partner card, from the top page's card-function menu to the
 * complete screen, against a local stub service. Cards come from the duc.stub.cards system
 * property, which must be set before AppHost.startServer reads it. CardOnReader, with the NfcF and
 * tag-technology shadows named in @Config, supplies the card the app reads once hold() is called.
 * tearDown stops the server and clears the property and the shared entries, so the next test
 * starts without them.
 */
package cardfunc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import app.edy.errors.ApplicationShareInfo;
import gifts.CardOnReader;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.posac.PosacSettingComplete;
import jp.belvevio.edyapp.android.view.posac.PosacSettingDelete;
import jp.belvevio.edyapp.android.view.posac.PosacSettingMenu;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;
import topmenu.TopPageRun;

/**
 * Tap-to-charge's other branch: the top page's card-function menu → tap-to-charge → turn off; the partner card held to the
 * reader has tap-to-charge turned off by the service in a session with the card → the complete screen (turned off).
 */
@RunWith(ManifestProvidersRunner.class)
@Config(shadows = {CardOnReader.ShadowTagTechnology.class, CardOnReader.ShadowNfcF.class})
public class TapToChargeDeleteTest {

    // Must equal the partner card's number in the duc.stub.cards entry and the number given to
    // CardOnReader.
    static final String CARD_NO = "9876543210980003";

    @After
    public void tearDown() {
        AppHost.stopServer();
        // Cleared because system properties outlive the test and would feed the next server
        // started.
        System.clearProperty("duc.stub.cards");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void tapToChargeIsTurnedOffForTheCardHeldToTheReader() throws Exception {
        // Entries are comma-separated number:IDm:flag triples; the top page's own card comes first
        // with true, the partner card second with false.
        System.setProperty("duc.stub.cards", TopPageRun.EDY_NO + ":" + TopPageRun.IDM + ":true,"
                + CARD_NO + ":012E3C4D5E6F0003:false");
        DucState state = AppHost.startServer();
        // Tap-to-charge starts on for the partner card, so turning it off must change the
        // service's record, which is checked at the end.
        state.cardByEdyNo(CARD_NO).posac = true;
        // Same IDm and number as the stub entry; the third argument is the card's balance.
        CardOnReader card = new CardOnReader("012E3C4D5E6F0003", CARD_NO, 1200);
        CardOnReader.nfcOn();
        TopPage page = TopPageRun.open();

        TopPageRun.tapMenu(page, R.string.top_menu_card_function);
        Activity function = TopPageRun.next(page);
        Activity menu = tap(function, R.id.btn_posac_function);
        assertEquals(PosacSettingMenu.class, menu.getClass());
        Activity delete = tap(menu, R.id.posac_menu_btn_menu2);
        assertEquals(PosacSettingDelete.class, delete.getClass());

        // Sleeps for the guard before pressing delete directly rather than through tap().
        Thread.sleep(600);
        AppHost.tap(delete.findViewById(R.id.posac_del_btn_delete));
        // The card is presented only after the delete tap; the screen after that is whatever the
        // delete screen then starts.
        card.hold();
        Activity complete = TopPageRun.start(AppHost.nextStarted(delete));

        assertEquals(AppHost.describe(delete), PosacSettingComplete.class, complete.getClass());
        // With the default of true, this passes only when the extra is present and false.
        assertFalse(complete.getIntent().getBooleanExtra("PARAMETER_IS_APPLY", true));
        assertFalse(state.cardByEdyNo(CARD_NO).posac);
        // The complete screen must carry the unregister caption, not the register one.
        assertTrue(AppHost.texts(complete.getWindow().getDecorView()).contains(
                complete.getString(R.string.posac_complete_caption_purpose_unregister)));
    }

    // Waits out the guard, taps the button, then starts the activity the screen launched and
    // returns it.
    static Activity tap(Activity screen, int buttonId) throws InterruptedException {
        Thread.sleep(600); // the app-wide double-tap guard
        AppHost.tap(screen.findViewById(buttonId));
        return TopPageRun.start(AppHost.nextStarted(screen));
    }
}
