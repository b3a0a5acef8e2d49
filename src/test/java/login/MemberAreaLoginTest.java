package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import chargeweb.TopPageSignIn;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import topmenu.TopPageRun;

/**
 * Login from where the app offers it: the top page's member area (logged out) has the login button; the member
 * signs in at the sign-in stand-in and the top page opens again with the member signed in.
 */
@RunWith(ManifestProvidersRunner.class)
public class MemberAreaLoginTest extends TopPageSignIn {

    @Override
    protected String chargeMethod() {
        return "2";
    }

    @Test
    public void theMemberAreasLoginButtonSignsTheMemberIn() throws Exception {
        TopPage page = TopPageRun.open();
        View button = page.findViewById(R.id.top_menu_login_btn);
        assertTrue(AppHost.describe(page), button != null && button.isShown());
        Thread.sleep(600);
        AppHost.tap(button);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent next = signInAndNext(page);

        assertNotNull(AppHost.describe(page), next);
        assertEquals(TopPage.class.getName(), next.getComponent().getClassName());
        assertEquals(1, service.sessions());
        assertEquals("member0001", page.viewModel.userAuthorizationViewModel.currentIdToken().subject());
    }

    @Test
    public void theLoginButtonTappedAsThePageIsMadeAgainKeepsTheApp() throws Exception {
        TopPage page = TopPageRun.open();
        Thread.sleep(600);
        AppHost.tap(page.findViewById(R.id.top_menu_login_btn));
        // the phone turns within the button's 150 ms tap animation
        page.recreate();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        assertEquals(0, service.sessions());
    }
}
