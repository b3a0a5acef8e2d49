package issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.felicanetworks.mfc.ChipStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.edy.errors.ApplicationShareInfo;
import app.model.store.UsageStats;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownAuthentication;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownComplete;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import rppmodel.RppUpDownModel;
import server.duc.DucState;

/**
 * The move between chip and online account confirmed by the member's password (RppUpDownAuthentication, which nothing in the app opens:
 * started with its own intent): the password is checked at the sign-in service, the move runs at the
 * server and on the chip, and the completion screen opens; both balances changed by the amount.
 */
@RunWith(ManifestProvidersRunner.class)
public class UpDownPasswordJobTest extends login.SignInFlow {

    private static final String EDY_NO = "2000123412345679";
    private static final String IDM = "0123456789ABCDE1";

    @After
    public void stopDuc() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    private DucState state;
    private DucState.Card card;

    /** RppUpDownAuthentication for a DOWN move of 1,000 (chip 500, online 3,000), with this password tapped in. */
    private RppUpDownAuthentication submit(String password) throws Exception {
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        state = AppHost.startServer();
        card = state.findCard(EDY_NO, IDM);
        synchronized (state) {
            card.onlineLinked = true;
            card.onlineBalance = 3000;
        }
        AppHost.chip("issued", EDY_NO, IDM, 500);
        // the card as the chip read at start records it
        felica.model.CardDetails details = new felica.model.CardDetails();
        details.edyNo = EDY_NO;
        details.issuerId = IDM;
        ApplicationShareInfo.getInstance().entries.put(EDY_NO, new entry.AppEntry(details, true));

        RppUpDownModel.Params params = new RppUpDownModel.Params();
        params.accountId = "edy.member";
        params.cardIdm = IDM;
        params.serviceCode = EDY_NO;
        params.direction = RppUpDownInput.Direction.DOWN;
        params.amount = 1000;
        params.balance = 500;
        params.chargeMaximum = 50000;
        params.maximum = 50000;
        Intent intent = new Intent(app, RppUpDownAuthentication.class).putExtra("TRANSITION_PARAMETER", params);
        RppUpDownAuthentication screen = Robolectric.buildActivity(RppUpDownAuthentication.class, intent).setup().get();

        ((EditText) screen.findViewById(R.id.rpif_et_pw)).setText(password);
        Thread.sleep(600);
        AppHost.tap(screen.findViewById(R.id.id_btn_rpw_next));
        return screen;
    }

    @Test
    public void passwordConfirmedMoveBringsOnlineValueOntoTheChip() throws Exception {
        RppUpDownAuthentication screen = submit("pass1234");

        Intent next = AppHost.nextStarted(screen);
        assertEquals(RppUpDownComplete.class.getName(), next.getComponent().getClassName());
        UsageStats.UsageCounters shown = (UsageStats.UsageCounters) next.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(1000, shown.thirdCount);
        assertEquals(1500, ChipStore.get().getBalance());
        synchronized (state) {
            assertEquals(2000, card.onlineBalance);
        }
    }

    /** A wrong password is refused by the sign-in service: nothing moves, the password is cleared, the screen stays. */
    @Test
    public void wrongPasswordMovesNothing() throws Exception {
        RppUpDownAuthentication screen = submit("wrong-pass");

        EditText password = screen.findViewById(R.id.rpif_et_pw);
        waitFor("password cleared", () -> password.getText().length() == 0);
        assertFalse(screen.findViewById(R.id.id_btn_rpw_next).isEnabled());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(500, ChipStore.get().getBalance());
        synchronized (state) {
            assertEquals(3000, card.onlineBalance);
        }
    }
}
