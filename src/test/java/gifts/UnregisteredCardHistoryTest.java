/*
 * Follows the other-card history flow one screen at a time. At each step the started intent is
 * checked by class name and then built as a live activity, so a wrong target fails at the step
 * that produced it. The phone's own chip is seeded before the top page opens, and a separate card
 * with its own number is held to the shadowed NFC reader. The history screen's intent must carry
 * that held card's details, not the chip's.
 */
package gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.edy.errors.ApplicationShareInfo;
import felica.model.CardDetails;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.OtherCardFunction;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.android.view.unregisteredcard.EdyHistory;
import jp.belvevio.edyapp.android.view.unregisteredcard.ReadUnregisteredCard;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import topmenu.TopPageRun;

/**
 * The unregistered card's history as the app starts it: the top page's other-card menu entry, the history button, the read button; the card
 * held to the reader is read over NFC and its history screen opens with the card's number and balance.
 */
@RunWith(ManifestProvidersRunner.class)
@Config(shadows = {CardOnReader.ShadowTagTechnology.class, CardOnReader.ShadowNfcF.class})
public class UnregisteredCardHistoryTest {

    @After
    public void tearDown() {
        AppHost.stopServer();
        // Clears the shared card entries so that card data read in this test does not reach the
        // next one.
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void otherCardHistoryReadsTheCardOnTheReader() throws Exception {
        // Seeds the phone's own issued chip with balance 1000 and its own number and IDm, so that
        // a wrongly read card would show up in the final asserts.
        AppHost.chip("issued", TopPageRun.EDY_NO, TopPageRun.IDM, 1000);
        CardOnReader.nfcOn();
        TopPage page = AppHost.topPage();

        TopPageRun.tapMenu(page, R.string.top_menu_other_card);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull(AppHost.describe(page), next);
        assertEquals(OtherCardFunction.class.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its buttons are laid out
        // before the tap.
        OtherCardFunction function = Robolectric.buildActivity(OtherCardFunction.class, next).setup().get();

        Thread.sleep(600);
        AppHost.tap(function.findViewById(R.id.btn_show_other_card_deal_list));
        Intent read = shadowOf(function).getNextStartedActivity();
        assertNotNull(AppHost.describe(function), read);
        assertEquals(ReadUnregisteredCard.class.getName(), read.getComponent().getClassName());
        ReadUnregisteredCard reader = Robolectric.buildActivity(ReadUnregisteredCard.class, read).setup().get();

        Thread.sleep(600);
        AppHost.tap(reader.findViewById(R.id.readNextBottomButton));
        // The held card's number and IDm differ from the chip's, and its third value is 4321.
        new CardOnReader("012E3C4D5E6F7081", "9876543210987654", 4321).hold();
        Intent history = null;
        // Each round idles the main looper for 25 ms and sleeps 25 ms of real time. There are at
        // most 400 rounds, about 20 s in all, and the loop stops as soon as the reader has started
        // an activity.
        for (int i = 0; i < 400 && history == null; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
            history = shadowOf(reader).getNextStartedActivity();
        }

        assertNotNull(AppHost.describe(reader), history);
        assertEquals(EdyHistory.class.getName(), history.getComponent().getClassName());
        CardDetails card = (CardDetails) history.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals("9876543210987654", card.edyNo);
        // The 4321 given to CardOnReader comes back in recordIndex.
        assertEquals(4321, card.recordIndex);
    }
}
