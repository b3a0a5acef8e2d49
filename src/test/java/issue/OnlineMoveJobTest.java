/*
 * Opens the move screen RppUpDownInput directly, with a history entry built the way the existing
 * comment attributes to RppLoginHelper. The server card is seeded as linked with 3000 online, and
 * the chip holds 500. One test walks the unlink path from the screen's unlink button through the
 * confirmation to the completion screen, then checks that the server card is no longer linked. The
 * other tests type amounts and read the validation row to check when Next is enabled. awaitNext
 * polls for the next started activity instead of reading it once, and lastReports adds recent
 * crash reports to its failure message.
 */
package issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.felicanetworks.mfc.ChipStore;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.edy.errors.ApplicationShareInfo;
import app.model.store.HistoryRecord;
import felica.model.CardDetails;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.rpp.RppEdyLinkCancelComplete;
import jp.belvevio.edyapp.android.view.rpp.RppEdyLinkCancelConfirm;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownComplete;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

/**
 * The move screen as the online login opens it (RppLoginHelper: RppUpDownInput with the card's record
 * and the online show result).
 * Its unlink entry opens the confirmation, whose button unlinks the account at the server and
 * opens the completion screen.
 */
@RunWith(ManifestProvidersRunner.class)
public class OnlineMoveJobTest {

    private static final String EDY_NO = "2000123412345678";
    private static final String IDM = "0123456789ABCDEF";


    @After
    public void tearDown() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    /**
     * openInput sets these fields and the tests read them after it returns. tearDown stops the
     * server these records came from.
     */
    private DucState state;
    private DucState.Card card;

    /** The linked card on the chip (500 yen) and online (3000 yen); the screen as RppLoginHelper opens it. */
    private RppUpDownInput openInput() throws Exception {
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        state = AppHost.startServer();
        card = state.findCard(EDY_NO, IDM);
        synchronized (state) {
            card.onlineLinked = true;
            card.onlineBalance = 3000;
        }
        // Puts the card on the chip with 500, the balance that caps moves toward the account in
        // the validation test.
        AppHost.chip("issued", EDY_NO, IDM, 500);
        CardDetails details = new CardDetails();
        details.edyNo = EDY_NO;
        details.issuerId = IDM;
        details.recordIndex = 500;
        details.chargeLimit = 50000;
        details.retentionLimit = 50000;
        // the card as the chip read at start records it
        ApplicationShareInfo.getInstance().entries.put(EDY_NO, new entry.AppEntry(details, true));

        // the entry RppLoginHelper builds from the card's record and the show result
        HistoryRecord.HistoryEntry entry = new HistoryRecord.HistoryEntry();
        // The fields below are set after populateFrom, so their values replace anything it wrote
        // to the same fields.
        HistoryRecord.HistoryEntry.populateFrom(entry, details);
        entry.title = "token";
        // 3000 matches the online balance seeded on the server card, and the validation test
        // expects moves onto the chip to be capped at that value.
        entry.startTime2 = 3000;
        entry.firstValue = 3000;
        entry.thirdValue = 1;
        entry.endTime2 = 47000;
        entry.secondValue = 1;
        entry.count = 0;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RppUpDownInput.class)
                .putExtra("TRANSITION_PARAMETER", entry);
        return Robolectric.buildActivity(RppUpDownInput.class, intent).setup().get();
    }

    private static Intent awaitNext(android.app.Activity screen) throws InterruptedException {
        Intent next = null;
        // Runs at most 400 rounds of a 25 ms sleep and a 50 ms main-looper idle, and stops as soon
        // as a started activity shows up.
        for (int i = 0; i < 400 && next == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            next = shadowOf(screen).getNextStartedActivity();
        }
        // On timeout, the message carries the screen's description and the last crash reports to
        // show where the flow stopped.
        assertNotNull(AppHost.describe(screen) + "\n" + lastReports(), next);
        return next;
    }

    public static String lastReports() {
        StringBuilder out = new StringBuilder();
        java.util.List<app.crash.ErrorReporter.Report> reports = app.crash.ErrorReporter.getInstance().getReports();
        // Math.max keeps the start at 0 when fewer than three reports exist, so at most the last
        // three are printed.
        for (int i = Math.max(0, reports.size() - 3); i < reports.size(); i++) {
            Throwable t = reports.get(i).throwable;
            // A throwable with an empty stack trace is printed without the at part, rather than
            // reading an element that does not exist.
            out.append(t).append(t.getStackTrace().length > 0 ? " at " + t.getStackTrace()[0] : "").append('\n');
        }
        return out.toString();
    }

    @Test
    public void unlinkFromTheMoveScreen() throws Exception {
        RppUpDownInput input = openInput();
        Thread.sleep(600);
        AppHost.tap(input.findViewById(R.id.rpp_up_down_edy_link_cancel_button));
        // The intent is read once, with no polling, because the test expects the confirmation to
        // be started during the tap itself.
        Intent confirmIntent = shadowOf(input).getNextStartedActivity();
        assertNotNull(confirmIntent);
        assertEquals(RppEdyLinkCancelConfirm.class.getName(), confirmIntent.getComponent().getClassName());
        RppEdyLinkCancelConfirm confirm = Robolectric.buildActivity(RppEdyLinkCancelConfirm.class, confirmIntent).setup().get();

        Thread.sleep(600);
        AppHost.tap(confirm.findViewById(R.id.cancel_button));
        // This one is polled, because the completion screen follows the unlink request sent to the
        // server.
        Intent next = awaitNext(confirm);
        assertEquals(RppEdyLinkCancelComplete.class.getName(), next.getComponent().getClassName());
        assertFalse(card.onlineLinked);
    }

    /** The error row's text after typing this amount (the validation runs as the member types). */
    private static String typed(RppUpDownInput input, String amount) {
        ((EditText) input.findViewById(R.id.rpp_transfer_amount)).setText(amount);
        android.view.View row = input.findViewById(R.id.rpp_up_down_validation_error_msg);
        // Returns null when the error row is hidden and its message otherwise, so null means the
        // amount passed validation.
        return row.getVisibility() == android.view.View.VISIBLE
                ? ((android.widget.TextView) input.findViewById(R.id.error_msg)).getText().toString() : null;
    }

    @Test
    public void amountsTheBalancesCannotCoverAreRefusedBeforeNext() throws Exception {
        RppUpDownInput input = openInput();
        android.view.View next = input.findViewById(R.id.rpp_up_down_next_button);
        // onto the chip (the first direction): at most the online balance (3000)
        assertEquals(input.getString(R.string.err_rpp_online_balance_is_deficient), typed(input, "4000"));
        // 4000 is over the 3000 online balance, so Next stays disabled.
        assertFalse(next.isEnabled());
        // Exactly 3000 is accepted, so the cap includes the full balance.
        assertEquals(null, typed(input, "3000"));
        org.junit.Assert.assertTrue(next.isEnabled());
        // switched to the account: at most the chip's balance (500)
        Thread.sleep(600);
        // Switches the direction to the account, where the cap becomes the chip's 500.
        AppHost.tap(input.findViewById(R.id.rpp_up_down_button));
        // 600 is more than the 500 on the chip.
        assertEquals(input.getString(R.string.err_rpp_balance_is_deficient), typed(input, "600"));
        assertFalse(next.isEnabled());
        assertEquals(null, typed(input, "500"));
        org.junit.Assert.assertTrue(next.isEnabled());
    }

    /** Emptying a valid amount takes Next away again. */
    @Test
    public void anEmptiedAmountIsNotOfferedForNext() throws Exception {
        RppUpDownInput input = openInput();
        android.view.View next = input.findViewById(R.id.rpp_up_down_next_button);
        assertEquals(null, typed(input, "3000"));
        org.junit.Assert.assertTrue(next.isEnabled());
        typed(input, "");
        assertFalse(next.isEnabled());
    }
}
