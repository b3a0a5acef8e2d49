/*
 * Runs two screens under Robolectric and checks where each tap leads. The logout-complete screen
 * shows its message, and its button starts TopPage and finishes the screen. The registration
 * button starts an ACTION_VIEW intent for the page address kept in the string resources.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.RuntimeEnvironment;

import jp.belvevio.edyapp.android.R;
import jp.belvevio.edyapp.android.view.mypage.MypageRegist;
import jp.belvevio.edyapp.android.view.sso.LogoutComplete;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;

/** The login screens that run now: the end of the logout (logout complete) and the my-page registration. */
@RunWith(ManifestProvidersRunner.class)
public class ScreensTest {

    @Test
    public void logoutCompleteReturnsToTheTopPage() throws InterruptedException {
        Activity screen = Robolectric.buildActivity(LogoutComplete.class,
                new Intent(RuntimeEnvironment.getApplication(), LogoutComplete.class)).setup().get();
        // The screen's view tree must hold the fixed logout message.
        assertTrue(AppHost.texts(screen.getWindow().getDecorView()).contains("ログアウトしました。"));

        Thread.sleep(600); // the app-wide double-tap guard (a tap within 500 ms of the last one is ignored)
        AppHost.tap(screen.findViewById(R.id.blcmp_btn_apptop));
        // Lets the tap's queued work run before the started activity is read.
        AppHost.idle();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TopPage.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void mypageRegistrationOpensTheRegistrationPage() throws InterruptedException {
        Activity screen = Robolectric.buildActivity(MypageRegist.class,
                new Intent(RuntimeEnvironment.getApplication(), MypageRegist.class)).setup().get();

        // Waits past the same 500 ms tap guard as the logout test.
        Thread.sleep(600);
        AppHost.tap(screen.findViewById(R.id.mypage_regist_draft_btn));

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The address comes from the string resource, so the test follows whatever that resource
        // holds.
        assertEquals(screen.getString(R.string.mypage_regist_page_url), next.getDataString());
    }
}
