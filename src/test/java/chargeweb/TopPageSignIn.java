package chargeweb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import app.database.AppDatabaseHelper;
import app.charge.CardUtils;
import app.edy.errors.ApplicationShareInfo;
import felica.model.CardDetails;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import login.SignInFlow;
import server.duc.DucState;
import toppage.TopPageParams;

/**
 * The charge jobs that start on the top page and need the member's sign-in: the chip holds the card, the
 * server replacement knows it (its member is the signed-in one), the page opens, a tile or menu entry starts
 * the job, and the member signs in at the sign-in stand-in's page.
 */
public abstract class TopPageSignIn extends SignInFlow {

    static final String EDY_NO = "2000000000000001";
    static final String IDM = "0123456789ABCDEF";

    @BeforeClass
    public static void setSubject() {
        // the signed-in member is the card's member at the service ("member" + the card's last four digits)
        System.setProperty("signin.stub.subject", "member0001");
    }

    protected DucState state;

    /** The card's charge method at the server (duc.stub.chargeMethod). */
    protected abstract String chargeMethod();

    @Before
    public void startServer() throws Exception {
        ApplicationShareInfo.getInstance().entries.clear();
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        System.setProperty("duc.stub.chargeMethod", chargeMethod());
        state = AppHost.startServer();
        state.findCard(EDY_NO, IDM).myPageMember = "member0001"; // the card is on the member's My Page
        AppHost.chip("issued", EDY_NO, IDM, 1200);
        // the card on this phone's card database (the previous test's helper is closed)
        AppDatabaseHelper.Companion.setInstance(null);
        AppHost.recordCard(EDY_NO, IDM);
    }

    @After
    public void stopServer() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.chargeMethod");
        System.clearProperty("duc.stub.memberCash");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @AfterClass
    public static void clearSubject() {
        System.clearProperty("signin.stub.subject");
    }

    /** Taps the top page's menu entry with this title. */
    static void tapMenu(TopPage page, int titleId) {
        RoboMenu menu = new RoboMenu(page);
        page.onCreateOptionsMenu(menu);
        String title = page.getString(titleId);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                sleep(600); // the app-wide double-tap guard
                page.onOptionsItemSelected(item);
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** The member signs in at the login screen the page opened; gives the screen the page starts next. */
    protected Intent signInAndNext(TopPage page) throws Exception {
        signIn(page);
        return AppHost.startedWithin(page, 20000);
    }

    /** The member signs in at the login screen the page opened; the result goes back to the page. */
    protected void signIn(TopPage page) throws Exception {
        Login login = loginScreenOf(page);
        // the chip reads before the sign-in started the chip library's services: not the sign-in's
        while (shadowOf(app).getNextStartedService() != null) {
            // drained
        }
        browserStep(login, "pass1234");
        deliverToLoginScreen(login);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
