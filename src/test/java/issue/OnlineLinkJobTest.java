/*
 * Checks what opening the online account does for a signed-in member, depending on whose My Page
 * the server puts the card on. Each test signs in first, then seeds the server's card record under
 * the state's lock, puts the card on the chip and opens the account through UpDownMoveJobTest's
 * helpers. stopDuc undoes the server, the system property and the shared entries after each test.
 * A card on the member's own page gets linked, a toast is shown and the move screen opens. A card
 * on another member's page ends in a dialog, with no screen started and no change to the record.
 */
package issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.rpp.RppTransparentActivity;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

/**
 * Linking the online account: the signed-in member opens the online account from the card's details
 * (RppTransparentActivity) for a card not linked yet; the checks find no account linked, link the
 * card to the member's account at the server and say so, then the move screen opens.
 */
@RunWith(ManifestProvidersRunner.class)
public class OnlineLinkJobTest extends login.SignInFlow {

    @After
    public void stopDuc() {
        AppHost.stopServer();
        // The property is set before each startServer call, so clearing it keeps one test's value
        // from reaching the next test in the same JVM.
        System.clearProperty("duc.stub.cards");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void openingTheAccountLinksTheCardToTheSignedInMember() throws Exception {
        Login login = startLogin();
        browserStep(login, "pass1234");
        deliverToLoginScreen(login);

        System.setProperty("duc.stub.cards", UpDownMoveJobTest.EDY_NO + ":" + UpDownMoveJobTest.IDM + ":true");
        DucState state = AppHost.startServer();
        DucState.Card card = state.findCard(UpDownMoveJobTest.EDY_NO, UpDownMoveJobTest.IDM);
        synchronized (state) {
            // The card starts unlinked, so opening the account has a link to make, and the flag is
            // read back under the same lock afterwards.
            card.onlineLinked = false;
            card.myPageMember = "member-0001"; // the card is on the member's My Page, not yet linked online
        }
        AppHost.chip("issued", UpDownMoveJobTest.EDY_NO, UpDownMoveJobTest.IDM, 500);

        Activity details = Robolectric.buildActivity(Activity.class).setup().get();
        Intent next = UpDownMoveJobTest.openOnlineAccount(details);

        assertEquals(RppUpDownInput.class.getName(), next.getComponent().getClassName());
        synchronized (state) {
            assertTrue(card.onlineLinked);
        }
        // The latest toast must be the linked message taken from the app's resources.
        assertEquals(details.getString(R.string.msg_rpp_mypage_alert_linked), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCardOfAnotherMemberIsNotOpenedNorLinked() throws Exception {
        Login login = startLogin();
        browserStep(login, "pass1234");
        deliverToLoginScreen(login);

        System.setProperty("duc.stub.cards", UpDownMoveJobTest.EDY_NO + ":" + UpDownMoveJobTest.IDM + ":true");
        DucState state = AppHost.startServer();
        DucState.Card card = state.findCard(UpDownMoveJobTest.EDY_NO, UpDownMoveJobTest.IDM);
        synchronized (state) {
            card.onlineLinked = true;
            card.myPageMember = "member-0002";
        }
        AppHost.chip("issued", UpDownMoveJobTest.EDY_NO, UpDownMoveJobTest.IDM, 500);

        Activity details = Robolectric.buildActivity(Activity.class).setup().get();
        RppTransparentActivity transparent = UpDownMoveJobTest.startTransparent(details);
        // the member is told (after being signed out), and the move screen does not open
        for (int i = 0; i < 400 && transparent.getSupportFragmentManager()
                .findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG") == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // The loop above polls up to 400 times, sleeping 25 ms and idling the main looper for 50
        // ms each round, so it waits about ten seconds of sleep at most before this fails with the
        // screen's description.
        assertNotNull(AppHost.describe(transparent),
                transparent.getSupportFragmentManager().findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG"));
        // Nothing was started from the transparent screen, so the move screen did not open.
        assertNull(shadowOf(transparent).getNextStartedActivity());
        synchronized (state) {
            // The record still belongs to the other member, so it was not taken over.
            assertEquals("member-0002", card.myPageMember);
        }
    }
}
