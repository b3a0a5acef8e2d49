package top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import login.SignInFlow;

/**
 * The top page's member area follows the member's session: the stored session asked at the start
 * (the view model's AuthResultCallbackHandler) shows the member's points (TopPageVisibilityObserver); the end of
 * the session (null session result, HandleDataResultAction) shows the login button again.
 */
@RunWith(ManifestProvidersRunner.class)
public class MemberAreaTest extends SignInFlow {

    private static final String EDY_NO = "2000000000000001";

    @Before
    public void startServer() throws Exception {
        System.setProperty("duc.stub.cards", EDY_NO + ":0123456789ABCDEF:true");
        AppHost.startServer();
        AppDatabaseHelper.Companion.setInstance(null);
        ApplicationShareInfo.getInstance().entries.clear();
        AppHost.chip("issued", EDY_NO, "0123456789ABCDEF", 1000);
    }

    @After
    public void stopServer() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        ApplicationShareInfo.getInstance().entries.clear();
        AppDatabaseHelper.Companion.setInstance(null);
    }

    @Test
    public void withoutASessionTheMemberAreaShowsTheLoginButton() {
        TopPage page = AppHost.topPage();

        assertFalse(page.loggedIn);
        assertFalse(page.myPageLoginFragment.isHidden());
        assertTrue(page.myPagePointInfoFragment.isHidden());
    }

    @Test
    public void theSessionShowsThePointsAndItsEndTheLoginButton() throws Exception {
        signIn();
        TopPage page = AppHost.topPage();
        waitFor("the member's session on the page", () -> page.loggedIn);
        AppHost.idle();
        assertFalse(page.myPagePointInfoFragment.isHidden());
        assertTrue(page.myPageLoginFragment.isHidden());

        // the card list found no card of the member: the session ends and the page opens afresh
        page.logoutAndStart();
        Intent next = AppHost.nextStarted(page);
        assertEquals(TopPage.class.getName(), next.getComponent().getClassName());
        assertFalse(page.loggedIn);
        AppHost.idle();
        assertFalse(page.myPageLoginFragment.isHidden());
        assertTrue(page.myPagePointInfoFragment.isHidden());
    }
}
