/*
 * Checks the balance transfer's branches from an old card to a new card, driven by the service's
 * answers. Each test builds CbtExplain directly with an empty intent and then moves on with tap
 * and awaitNext from CardBalanceTransferTest. CardFunctionRulesTest.serve starts the stub service
 * for the two card numbers and returns its DucState, whose transfers map, keyed by the new card's
 * number, is preset or read back. CardOnReader objects supply each card when hold() is called.
 * tearDown clears both stub properties, stops the server and empties the shared entries.
 */
package cardfunc;

import static cardfunc.CardBalanceTransferTest.NEW_NO;
import static cardfunc.CardBalanceTransferTest.OLD_NO;
import static cardfunc.CardBalanceTransferTest.awaitNext;
import static cardfunc.CardBalanceTransferTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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

/**
 * The balance transfer's branches on the service's answers: the stop before anything moves when the new card cannot take the old
 * card's value (13501022007), and the recovery when the value was taken off but never reached the new card.
 */
@RunWith(ManifestProvidersRunner.class)
@Config(shadows = {CardOnReader.ShadowTagTechnology.class, CardOnReader.ShadowNfcF.class})
public class TransferBranchTest {

    @After
    public void tearDown() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        // duc.stub.cbt is cleared as well, so whatever serve set for the transfer does not reach a
        // later test.
        System.clearProperty("duc.stub.cbt");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void theOldCardKeepsItsValueWhenTheNewCardCannotTakeIt() throws Exception {
        // The transfer record for NEW_NO is read at the end to prove nothing was moved.
        DucState state = CardFunctionRulesTest.serve(OLD_NO + ":" + NEW_NO);
        CardOnReader oldCard = new CardOnReader("012E3C4D5E6F0001", OLD_NO, 5000);
        // The new card starts with 46000 and the old card with 5000. Together they set up the
        // refusal this test expects.
        CardOnReader newCard = new CardOnReader("012E3C4D5E6F0002", NEW_NO, 46000);

        // Explain, then the check screen; the new card is held for the check, and the screen after
        // it leads to the subtraction, where the old card is held.
        Activity check = tap(Robolectric.buildActivity(CbtExplain.class, new Intent()).setup().get(),
                R.id.CbtExplainBuyCreditCardButton);
        newCard.hold();
        Activity subtract = tap(awaitNext(check), R.id.CbtQuickStartCompleteButton);
        oldCard.hold();
        Activity error = awaitNext(subtract);

        assertEquals(AppHost.describe(subtract), CbtError.class, error.getClass());
        // The error screen shows its not-retry label for this answer.
        assertEquals(View.VISIBLE, error.findViewById(R.id.CbtErrorNotRetryLabel).getVisibility());
        // The error code 13501022007 must appear, formatted through error_code_fmt.
        assertTrue(AppHost.texts(error.getWindow().getDecorView()).contains(
                error.getString(R.string.error_code_fmt, "13501022007")));
        // The old card still holds 5000, so the refusal came before any value was taken off.
        assertEquals(5000, oldCard.balance());
        // An amount of -1 in the transfer record shows that nothing was recorded as taken off.
        assertEquals(-1, state.transfers.get(NEW_NO).amount);
    }

    @Test
    public void aValueTakenOffButNotChargedReachesTheNewCardThroughTheRecovery() throws Exception {
        // No old card is created here: only the new card is ever held, first for the check and
        // then for the charge.
        DucState state = CardFunctionRulesTest.serve(OLD_NO + ":" + NEW_NO);
        state.transfers.get(NEW_NO).amount = 4321; // the old card was emptied, the charge never ran
        CardOnReader newCard = new CardOnReader("012E3C4D5E6F0002", NEW_NO, 500);

        Activity explain = Robolectric.buildActivity(CbtExplain.class, new Intent()).setup().get();
        Activity check = tap(explain, R.id.CbtExplainBuyCreditCardButton);
        newCard.hold();
        // The check screen ends on CbtError rather than the subtraction, because the record
        // already holds an amount.
        Activity error = awaitNext(check);
        assertEquals(AppHost.describe(check), CbtError.class, error.getClass());
        // The error screen's done button must read as the recovery action, not as a plain cancel.
        assertEquals(error.getString(R.string.cbt_cancel_new_card_recovery),
                ((Button) error.findViewById(R.id.CbtErrorDoneButton)).getText().toString());

        // Tapping it opens CbtChargeNewCard, which charges the pending amount.
        Activity charge = tap(error, R.id.CbtErrorDoneButton);
        assertEquals(CbtChargeNewCard.class, charge.getClass());
        newCard.hold();
        Activity charged = awaitNext(charge);

        assertEquals(AppHost.describe(charge), CbtChargeNewCardComplete.class, charged.getClass());
        assertTrue(AppHost.texts(charged.getWindow().getDecorView()).contains("9876 5432 1098 0001")); // the old card
        // 500 already on the new card plus the 4321 taken off the old card gives 4821.
        assertEquals(4821, newCard.balance());
        // The record's charged flag shows the recovery was booked with the service, not just
        // written to the card.
        assertTrue(state.transfers.get(NEW_NO).charged);
    }

    @Test
    public void aCardLiftedDuringTheSessionEndsOnWhatToDoNext() throws Exception {
        CardFunctionRulesTest.serve(OLD_NO + ":" + NEW_NO);
        // The old card holds 4321 and the new card 500, a transfer that would otherwise go
        // through.
        CardOnReader oldCard = new CardOnReader("012E3C4D5E6F0001", OLD_NO, 4321);
        CardOnReader newCard = new CardOnReader("012E3C4D5E6F0002", NEW_NO, 500);

        Activity check = tap(Robolectric.buildActivity(CbtExplain.class, new Intent()).setup().get(),
                R.id.CbtExplainBuyCreditCardButton);
        newCard.hold();
        Activity subtract = tap(awaitNext(check), R.id.CbtQuickStartCompleteButton);
        oldCard.framesBeforeLost = 6; // taken away during the write session
        oldCard.hold();
        // The subtraction session fails because the card is lost partway through.
        Activity error = awaitNext(subtract);

        assertEquals(AppHost.describe(subtract), CbtError.class, error.getClass());
        // The error must tell the user to keep the card held and start again from the beginning.
        assertTrue(AppHost.describe(error), AppHost.texts(error.getWindow().getDecorView()).contains(
                "カードとの通信が完了しませんでした。カードをかざしたまま、もう一度はじめから操作してください。"));
    }
}
