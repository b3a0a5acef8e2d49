package chargeweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.edy.errors.ApplicationShareInfo;
import app.model4.TransferHistory;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.BankCharge;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import login.SignInFlow;
import server.duc.DucState;
import toppage.TopPageParams;

/**
 * J13: the top page's charge tile, for a card whose charge method is the bank, has the member sign in; the
 * page's sign-in result resumes the bank charge (TopPageViewModel.BankChargeHandler): the member checks and
 * the identity-check status at the server, then BankCharge opens with the card and its registered account.
 */
@RunWith(ManifestProvidersRunner.class)
public class BankChargeFromTopPageTest extends SignInFlow {

    static final String EDY_NO = "2000000000000001";
    static final String IDM = "0123456789ABCDEF";

    static {
        // the signed-in member is the card's member at the service ("member" + the card's last four digits)
        System.setProperty("signin.stub.subject", "member0001");
    }

    private DucState state;

    @Before
    public void startServer() throws Exception {
        ApplicationShareInfo.getInstance().entries.clear();
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        System.setProperty("duc.stub.chargeMethod", "3");
        state = AppHost.startServer();
    }

    @After
    public void stopServer() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.chargeMethod");
        System.clearProperty("duc.stub.ekyc");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @AfterClass
    public static void clearSubject() {
        System.clearProperty("signin.stub.subject");
    }

    static TopPage openTopPage() {
        Activity activity = AppHost.settle(TopPage.createIntent(RuntimeEnvironment.getApplication(),
                new TopPageParams.Builder(), false));
        assertTrue(AppHost.describe(activity), activity instanceof TopPage);
        TopPage page = (TopPage) activity;
        long end = System.currentTimeMillis() + 10000;
        while (page.isReadingChip() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            sleep(20);
        }
        AppHost.idle();
        return page;
    }

    static Intent nextStarted(Activity activity, long millis) {
        long end = System.currentTimeMillis() + millis;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            sleep(40);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The charge tile up to the member's sign-in; then the page resumes the bank charge. */
    private Intent chargeWithSignIn() throws Exception {
        AppHost.chip("issued", EDY_NO, IDM, 1200);
        TopPage page = openTopPage();
        sleep(600);
        page.findViewById(R.id.osaifu_tutorial_area).performClick();
        Login login = loginScreenOf(page);
        // the chip reads before the sign-in started the chip library's services: not the sign-in's
        while (shadowOf(app).getNextStartedService() != null) {
            // drained
        }
        browserStep(login, "pass1234");
        deliverToLoginScreen(login);
        return nextStarted(page, 20000);
    }

    @Test
    public void j13_chargeTileSignsInAndOpensBankChargeWithTheRegisteredAccount() throws Exception {
        Intent bank = chargeWithSignIn();

        assertNotNull(bank);
        assertEquals(BankCharge.class.getName(), bank.getComponent().getClassName());
        TransferHistory.TransferRecord record =
                (TransferHistory.TransferRecord) bank.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals(EDY_NO, record.header.label);
        assertEquals(state.findCard(EDY_NO, IDM).bankAccounts.get(0)[4], record.detail.getPaymentWayId());
    }
}
