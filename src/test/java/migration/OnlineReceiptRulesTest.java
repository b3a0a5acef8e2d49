/*
 * Reuses OnlineReceiptJobTest's server setup and its path to the link screen to cover two branches
 * of the online receipt: a password the stub server refuses, and the account-select screen reached
 * with a picked account. Card fields in DucState are read under the state's lock, since the server
 * side may change them while the test runs. stopDuc clears every property that newPhone sets,
 * empties the shared entries and drops the database instance.
 */
package migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import app.charge.state.SessionState;
import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.model.melmebex.RppEdyLinkageArgs;
import jp.belvevio.edyapp.android.model.melmebex.RppLinkageRakutenIdArgs;
import jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountConfirm;
import jp.belvevio.edyapp.android.view.melmebex.RppEdyLinkage;
import jp.belvevio.edyapp.android.view.melmebex.RppEdyLinkageRakutenIdSelect;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;

/** The rules under the online receipt of a device change: a refused sign-in, the member-account choice. */
@RunWith(ManifestProvidersRunner.class)
public class OnlineReceiptRulesTest extends login.SignInFlow {

    @After
    public void stopDuc() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.onlineLinked");
        System.clearProperty("duc.stub.onlineBalance");
        ApplicationShareInfo.getInstance().entries.clear();
        // With the instance set to null, the next test gets a newly built database helper.
        AppDatabaseHelper.Companion.setInstance(null);
    }

    /** A wrong password: the refusal is shown, the password emptied, nothing opens and the card stays unlinked. */
    @Test
    public void aWrongPasswordLinksNothing() throws Exception {
        DucState state = OnlineReceiptJobTest.newPhone();
        RppEdyLinkage link = OnlineReceiptJobTest.linkScreen("wrong-password");
        // A 15-second wall-clock budget, rather than a count of rounds, bounds the wait for the
        // standard dialog fragment that shows the refusal.
        long end = System.currentTimeMillis() + 15000;
        while (link.getSupportFragmentManager().findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG") == null
                && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertNotNull(AppHost.describe(link), link.getSupportFragmentManager().findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG"));
        // No started activity means the refused sign-in did not go on to the amount confirmation.
        assertNull(shadowOf(link).getNextStartedActivity());
        // The password field is emptied after the refusal, while the ID stays as typed.
        assertEquals("", ((EditText) link.findViewById(R.id.cirip_et_pw)).getText().toString());
        synchronized (state) {
            assertFalse(state.cardByEdyNo(OnlineReceiptJobTest.EDY_NO).onlineLinked);
        }
    }

    /**
     * The account the device's sign-on picked (ReceiptMethodSelect opens the choice with it): its login
     * links the card and opens the amount confirmation with the online balance; "another account" opens
     * the member-ID link screen for the card (its Edy number and IDm).
     */
    @Test
    public void thePickedAccountLinksOrAnotherIsTyped() throws Exception {
        DucState state = OnlineReceiptJobTest.newPhone();
        // params describes one shared account, edy.member, as the picked account; accountId
        // carries the card number that the select screen passes on.
        RppLinkageRakutenIdArgs.RppLinkageRakutenIdParams params = new RppLinkageRakutenIdArgs.RppLinkageRakutenIdParams();
        params.accountId = OnlineReceiptJobTest.EDY_NO;
        params.accounts = new ArrayList<>();
        params.accounts.add("edy.member");
        params.accountName = "edy.member";
        params.accountType = "shared";
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        RppEdyLinkageRakutenIdSelect.start(caller, params);
        Intent toOther = AppHost.nextStarted(caller);
        RppEdyLinkageRakutenIdSelect other = Robolectric.buildActivity(RppEdyLinkageRakutenIdSelect.class, toOther).setup().get();
        // With no secret set, the other-account link is what gets tested.
        AppHost.tap(other.findViewById(R.id.mch_idsel_link_other));
        Intent toLink = AppHost.nextStarted(other);
        assertEquals(RppEdyLinkage.class.getName(), toLink.getComponent().getClassName());
        RppEdyLinkageArgs.RppEdyLinkageParams card = (RppEdyLinkageArgs.RppEdyLinkageParams) toLink.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(OnlineReceiptJobTest.EDY_NO, card.accountId);
        // The IDm that reaches the link screen is not taken from params, whose accountName holds
        // the account.
        assertEquals(OnlineReceiptJobTest.IDM, card.accountName);

        // The same params, now with a secret, start a second select screen, and its login links
        // the card on the server.
        params.secret = "pass1234";
        RppEdyLinkageRakutenIdSelect.start(caller, params);
        RppEdyLinkageRakutenIdSelect select = Robolectric.buildActivity(RppEdyLinkageRakutenIdSelect.class, AppHost.nextStarted(caller)).setup().get();
        // This pause keeps the login tap clear of the earlier tap on the other-account link.
        Thread.sleep(600);
        AppHost.tap(select.findViewById(R.id.mch_idsel_btn_login));
        Intent toAmount = AppHost.nextStarted(select);
        assertEquals(ReceiptAmountConfirm.class.getName(), toAmount.getComponent().getClassName());
        // startTime carries the online balance, which is 9000 as newPhone set it.
        assertEquals(9000, ((SessionState.SessionTimes) toAmount.getSerializableExtra("TRANSITION_PARAMETER_RPP")).startTime);
        synchronized (state) {
            assertEquals("member-0001", state.cardByEdyNo(OnlineReceiptJobTest.EDY_NO).myPageMember);
        }
    }
}
