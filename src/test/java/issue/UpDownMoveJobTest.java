package issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.felicanetworks.mfc.ChipStore;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import app.edy.errors.ApplicationShareInfo;
import app.model.store.ResponseHolder;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownComplete;
import jp.belvevio.edyapp.android.view.rpp.RppTransparentActivity;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

/**
 * The signed-in member opens the online account from the card's details (RppTransparentActivity,
 * as DetailsPage's RppItem starts it): the chip is read, the member's session gives the RA cookie
 * without a second login, the checks pass and RppUpDownInput opens with both balances. "Next" asks
 * the member's password again (the re-authentication the move asks for), the move runs at the server
 * and on the chip, and RppUpDownComplete opens; both balances changed by the amount.
 */
@RunWith(ManifestProvidersRunner.class)
public class UpDownMoveJobTest extends login.SignInFlow {

    static final String EDY_NO = "2000123412345678";
    static final String IDM = "0123456789ABCDEF";

    @After
    public void stopDuc() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    static Intent awaitNext(Activity screen) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(AppHost.describe(screen) + "\n" + OnlineMoveJobTest.lastReports(), next);
        return next;
    }

    /**
     * The signed-in member (the sign-in stand-in's edy.member, subject member-0001), the chip's card
     * (500 yen) at the server; RppTransparentActivity as the details page starts it. Gives the
     * activity's next screen.
     */
    static Intent openOnlineAccount(Activity host) throws Exception {
        return awaitNext(startTransparent(host));
    }

    /** RppTransparentActivity as the details page starts it (the card recorded as at start). */
    static RppTransparentActivity startTransparent(Activity host) {
        // the card as the chip read at start records it
        felica.model.CardDetails details = new felica.model.CardDetails();
        details.edyNo = EDY_NO;
        details.issuerId = IDM;
        ApplicationShareInfo.getInstance().entries.put(EDY_NO, new entry.AppEntry(details, true));
        RppTransparentActivity.start(host, entryForDetails());
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(RppTransparentActivity.class, intent).setup().get();
    }

    /** The entry RppItem builds: the card number and the details page's request code. */
    static ResponseHolder.ResponseEntry entryForDetails() {
        ResponseHolder.ResponseEntry entry = new ResponseHolder.ResponseEntry();
        entry.name = EDY_NO;
        entry.requestCode = 8001;
        return entry;
    }

    @Test
    public void signedInMemberMovesOnlineValueOntoTheChip() throws Exception {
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
            card.myPageMember = "member-0001";
            card.onlineBalance = 3000;
        }
        AppHost.chip("issued", EDY_NO, IDM, 500);

        Activity details = Robolectric.buildActivity(Activity.class).setup().get();
        Intent inputIntent = openOnlineAccount(details);
        assertEquals(RppUpDownInput.class.getName(), inputIntent.getComponent().getClassName());
        // no second login for the account
        assertEquals(1, service.sessions());
        RppUpDownInput input = Robolectric.buildActivity(RppUpDownInput.class, inputIntent).setup().get();
        assertEquals("500", ((TextView) input.findViewById(R.id.rpp_current_balance_text_view)).getText().toString());
        assertEquals("3,000", ((TextView) input.findViewById(R.id.rpp_internet_electronic_money_text_view)).getText().toString());

        ((EditText) input.findViewById(R.id.rpp_transfer_amount)).setText("1000");
        // (the chip read's service start is not the sign-in's)
        shadowOf(app).clearStartedServices();
        Thread.sleep(600);
        org.junit.Assert.assertTrue(input.findViewById(R.id.rpp_up_down_next_button).isEnabled());
        AppHost.tap(input.findViewById(R.id.rpp_up_down_next_button));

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
