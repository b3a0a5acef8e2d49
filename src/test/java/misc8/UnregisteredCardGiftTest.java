package misc8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.edy.errors.ApplicationShareInfo;
import app.navigation.TransitionViewModel;
import gifts.CardOnReader;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.OtherCardFunction;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.android.view.unregisteredcard.GiftList;
import jp.belvevio.edyapp.android.view.unregisteredcard.ReadUnregisteredCard;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import topmenu.TopPageRun;

/**
 * J33, the gift usage: top page menu → other card → gift button → ReadUnregisteredCard; its read button (the
 * first commit's switch map chooses the usage's branch) reads the card on the NFC reader and opens that card's
 * gift list.
 */
@RunWith(ManifestProvidersRunner.class)
@Config(shadows = {CardOnReader.ShadowTagTechnology.class, CardOnReader.ShadowNfcF.class})
public class UnregisteredCardGiftTest {

    @After
    public void tearDown() {
        AppHost.stopServer();
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void otherCardGiftReadsTheCardAndOpensItsGiftList() throws Exception {
        CardOnReader.nfcOn();
        TopPage page = TopPageRun.open();

        TopPageRun.tapMenu(page, R.string.top_menu_other_card);
        OtherCardFunction function = (OtherCardFunction) TopPageRun.start(AppHost.nextStarted(page));
        Thread.sleep(600);
        AppHost.tap(function.findViewById(R.id.btn_other_card_gift));
        Intent read = AppHost.nextStarted(function);
        assertEquals(ReadUnregisteredCard.class.getName(), read.getComponent().getClassName());
        ReadUnregisteredCard reader = (ReadUnregisteredCard) TopPageRun.start(read);

        Thread.sleep(600);
        AppHost.tap(reader.findViewById(R.id.readNextBottomButton));
        new CardOnReader("012E3C4D5E6F7081", "9876543210987654", 4321).hold();
        Intent gifts = null;
        for (int i = 0; i < 400 && gifts == null; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
            gifts = shadowOf(reader).getNextStartedActivity();
        }

        assertNotNull(AppHost.describe(reader), gifts);
        assertEquals(GiftList.class.getName(), gifts.getComponent().getClassName());
        TransitionViewModel.TransitionParameter args =
                (TransitionViewModel.TransitionParameter) gifts.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals("9876543210987654", args.getParameter().edyNo);
    }
}
