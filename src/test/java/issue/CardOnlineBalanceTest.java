/*
 * Walks from the top page through the help menu to the online-balance screen, with the stub server
 * running and a card simulated on the NFC reader. The @Config shadows let CardOnReader answer the
 * NFC-F reads and writes. The card is held twice: once after the check button and once after the
 * confirm dialog's positive button. The test then checks that the value the server held for the
 * card was added to the card and cleared on the server. The helpers tap and dialog wait out the
 * tap guard and poll for a shown dialog.
 */
package issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import app.edy.errors.ApplicationShareInfo;
import gifts.CardOnReader;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.CardOnlineBalance;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;
import topmenu.TopPageRun;

/**
 * The online balance with a card on the reader: top page menu → help → online balance → the card button → CardOnlineBalance; its
 * check button reads the card, the confirm dialog's button asks the service, and the card held again receives the
 * value held online (the top page opens).
 */
@RunWith(ManifestProvidersRunner.class)
@Config(shadows = {CardOnReader.ShadowTagTechnology.class, CardOnReader.ShadowNfcF.class})
public class CardOnlineBalanceTest {

    // Number of the second stub card; the reader card uses the same number and the IDm
    // 012E3C4D5E6F7081, so the server finds it.
    static final String CARD_NO = "9876543210987654";

    // Clears the property, stops the server and empties the shared entries, so later tests start
    // without these cards.
    @After
    public void tearDown() {
        System.clearProperty("duc.stub.cards");
        AppHost.stopServer();
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void theValueHeldOnlineEndsOnTheCard() throws Exception {
        // Two comma-separated entries, each number:IDm:flag: the top page's own card and the card
        // that will be held on the reader.
        System.setProperty("duc.stub.cards",
                TopPageRun.EDY_NO + ":" + TopPageRun.IDM + ":true," + CARD_NO + ":012E3C4D5E6F7081:false");
        DucState state = AppHost.startServer();
        DucState.Card onServer = state.cardByEdyNo(CARD_NO);
        // Read before anything runs, because the final asserts compare against it, e.g. 4321 on
        // the card plus held, and 0 left on the server.
        int held = state.giftTotal(onServer);
        assertTrue(held > 0);
        CardOnReader.nfcOn();
        CardOnReader card = new CardOnReader("012E3C4D5E6F7081", CARD_NO, 4321);
        TopPage page = TopPageRun.open();

        TopPageRun.tapMenu(page, R.string.top_menu_help);
        Activity help = TopPageRun.start(AppHost.nextStarted(page));
        Activity menu = tap(help, R.id.btn_online_balance_help);
        CardOnlineBalance balance = (CardOnlineBalance) tap(menu, R.id.online_balance_challenge_btn);
        Thread.sleep(600);
        AppHost.tap(balance.findViewById(R.id.balance_check_btn));
        // The first hold answers the read that the check button starts.
        card.hold();
        AlertDialog confirm = dialog(balance, balance.getString(R.string.check_transition_dialog_positive));
        AppHost.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        // The second hold receives the value, after the confirm button.
        card.hold();
        Intent top = AppHost.nextStarted(balance);

        assertEquals(TopPage.class.getName(), top.getComponent().getClassName());
        assertEquals(4321 + held, card.balance());
        assertEquals(0, state.giftTotal(onServer));
    }

    // Builds the next activity from the intent the tapped screen started, so the returned activity
    // is the new screen.
    static Activity tap(Activity screen, int id) throws InterruptedException {
        Thread.sleep(600); // the app-wide double-tap guard
        AppHost.tap(screen.findViewById(id));
        return TopPageRun.start(AppHost.nextStarted(screen));
    }

    /** The alert dialog whose positive button reads this label, once it is shown. */
    static AlertDialog dialog(FragmentActivity screen, String positive) throws InterruptedException {
        // One-slot array so the polling lambda can hand the dialog back out.
        AlertDialog[] found = new AlertDialog[1];
        TopPageRun.waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() instanceof AlertDialog) {
                    AlertDialog d = (AlertDialog) ((DialogFragment) f).getDialog();
                    // Dialogs without a positive button are skipped; matching on the label picks
                    // the wanted dialog even when other dialogs are shown.
                    if (d.getButton(DialogInterface.BUTTON_POSITIVE) != null
                            && positive.contentEquals(d.getButton(DialogInterface.BUTTON_POSITIVE).getText())) {
                        found[0] = d;
                    }
                }
            }
            return found[0] != null;
        });
        // On timeout, the assert message describes the screen.
        assertNotNull(AppHost.describe(screen), found[0]);
        return found[0];
    }
}
