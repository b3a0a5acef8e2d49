package cbt10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import app.edy.errors.ApplicationShareInfo;
import gifts.CardOnReader;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtChargeNewCard;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtChargeNewCardComplete;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtError;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtExplain;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;
import topmenu.TopPageRun;

/**
 * J24's recovery: the old card's value was taken off but never reached the new card; checking the new card again
 * (is_retry) leads through CbtError's recovery button to the charge of the new card.
 */
@RunWith(ManifestProvidersRunner.class)
@Config(shadows = {CardOnReader.ShadowTagTechnology.class, CardOnReader.ShadowNfcF.class})
public class TransferRecoveryTest {

    static final String OLD_NO = "9876543210980001";
    static final String NEW_NO = "9876543210980002";

    @After
    public void tearDown() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.cbt");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void aValueTakenOffButNotChargedReachesTheNewCardThroughTheRecovery() throws Exception {
        System.setProperty("duc.stub.cards", TopPageRun.EDY_NO + ":" + TopPageRun.IDM + ":true,"
                + OLD_NO + ":012E3C4D5E6F0001:false," + NEW_NO + ":012E3C4D5E6F0002:false");
        System.setProperty("duc.stub.cbt", OLD_NO + ":" + NEW_NO);
        DucState state = AppHost.startServer();
        state.transfers.get(NEW_NO).amount = 4321; // the old card was emptied, the charge never ran
        CardOnReader newCard = new CardOnReader("012E3C4D5E6F0002", NEW_NO, 500);
        CardOnReader.nfcOn();

        Activity explain = Robolectric.buildActivity(CbtExplain.class, new Intent()).setup().get();
        Activity check = tap(explain, R.id.CbtExplainBuyCreditCardButton);
        newCard.hold();
        Activity error = next(check);
        assertEquals(AppHost.describe(check), CbtError.class, error.getClass());
        assertEquals(error.getString(R.string.cbt_cancel_new_card_recovery),
                ((Button) error.findViewById(R.id.CbtErrorDoneButton)).getText().toString());

        Activity charge = tap(error, R.id.CbtErrorDoneButton);
        assertEquals(CbtChargeNewCard.class, charge.getClass());
        newCard.hold();
        Activity charged = next(charge);

        assertEquals(AppHost.describe(charge), CbtChargeNewCardComplete.class, charged.getClass());
        assertEquals(4821, newCard.balance());
        assertTrue(state.transfers.get(NEW_NO).charged);
    }

    static Activity tap(Activity screen, int buttonId) throws InterruptedException {
        Thread.sleep(600); // the app-wide double-tap guard
        screen.findViewById(buttonId).performClick();
        return next(screen);
    }

    static Activity next(Activity from) throws InterruptedException {
        return TopPageRun.start(AppHost.nextStarted(from));
    }
}
