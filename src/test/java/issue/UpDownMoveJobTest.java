package issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.felicanetworks.mfc.ChipStore;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import app.edy.errors.ApplicationShareInfo;
import app.model.store.HistoryRecord;
import felica.model.CardDetails;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownComplete;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

/**
 * J28: the signed-in member moves value between the chip and the online account on RppUpDownInput
 * (opened as RppLoginHelper opens it after the online login). "Next" takes the signed-in member's
 * session (no second login), the move runs at the server and on the chip, and RppUpDownComplete opens;
 * both balances changed by the amount.
 */
@RunWith(ManifestProvidersRunner.class)
public class UpDownMoveJobTest extends login.SignInFlow {

    private static final String EDY_NO = "2000123412345678";
    private static final String IDM = "0123456789ABCDEF";

    @After
    public void stopDuc() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    private static Intent awaitNext(Activity screen) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(AppHost.describe(screen) + "\n" + OnlineMoveJobTest.lastReports(), next);
        return next;
    }

    @Test
    public void j28_signedInMemberMovesOnlineValueOntoTheChip() throws Exception {
        // the member is signed in
        Login login = startLogin();
        browserStep(login, "pass1234");
        deliverToLoginScreen(login);
        assertEquals(1, service.sessions());

        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        DucState state = AppHost.startServer();
        DucState.Card card = state.findCard(EDY_NO, IDM);
        synchronized (state) {
            card.onlineLinked = true;
            card.onlineBalance = 3000;
        }
        AppHost.chip("issued", EDY_NO, IDM, 500);
        CardDetails details = new CardDetails();
        details.edyNo = EDY_NO;
        details.issuerId = IDM;
        details.recordIndex = 500;
        details.chargeLimit = 50000;
        details.retentionLimit = 50000;
        ApplicationShareInfo.getInstance().entries.put(EDY_NO, new entry.AppEntry(details, true));

        // the entry RppLoginHelper builds from the card's record and the online show result
        HistoryRecord.HistoryEntry entry = new HistoryRecord.HistoryEntry();
        HistoryRecord.HistoryEntry.populateFrom(entry, details);
        entry.title = "token";
        entry.startTime2 = 3000;
        entry.firstValue = 3000;
        entry.thirdValue = 1;
        entry.endTime2 = 47000;
        entry.secondValue = 1;
        entry.count = 0;
        Intent intent = new Intent(app, RppUpDownInput.class).putExtra("TRANSITION_PARAMETER", entry);
        RppUpDownInput input = Robolectric.buildActivity(RppUpDownInput.class, intent).setup().get();

        ((EditText) input.findViewById(R.id.rpp_transfer_amount)).setText("1000");
        Thread.sleep(600);
        input.findViewById(R.id.rpp_up_down_next_button).performClick();

        // the move is confirmed by the signed-in member's password (the re-authentication the move
        // asks for: the login screen names the member and shows no terms)
        Intent relogin = signInFrom(input, "pass1234");
        assertEquals("edy.member", relogin.getStringExtra("PREFERRED_ACCOUNT"));
        Intent next = awaitNext(input);
        assertEquals(AppHost.describe(input), RppUpDownComplete.class.getName(), next.getComponent().getClassName());
        assertEquals(1500, ChipStore.get().getBalance());
        synchronized (state) {
            assertEquals(2000, card.onlineBalance);
        }
    }
}
