package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.charge.AppPrefs;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.sso.LogoutConfirm;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import topmenu.TopPageRun;

/**
 * Logout from the top page: the menu's logout entry confirms the member's session (TopPageLogoutHandler) and opens
 * LogoutConfirm, whose logout brings the top page back with the logout notice; without a session the entry shows the
 * alert instead, closed by its button.
 */
@RunWith(ManifestProvidersRunner.class)
public class LogoutFromTopPageTest extends SignInFlow {

    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
    }

    @After
    public void stopServer() {
        AppHost.stopServer();
    }

    @Test
    public void signedInMemberLogsOutFromTheTopMenuAndIsToldOnce() throws Exception {
        signIn();
        TopPage page = TopPageRun.open();
        TopPageRun.tapMenu(page, R.string.top_menu_logout);
        Intent[] next = new Intent[1];
        TopPageRun.waitFor(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertNotNull(AppHost.describe(page), next[0]);
        assertEquals(LogoutConfirm.class.getName(), next[0].getComponent().getClassName());
        assertNotNull(next[0].getSerializableExtra("TRANSITION_PARAMETER"));

        // the member confirms; the top page opens with the logout notice, once
        LogoutConfirm confirm = (LogoutConfirm) TopPageRun.start(next[0]);
        Thread.sleep(600);
        AppHost.tap(confirm.findViewById(R.id.btn_yes));
        TopPage after = (TopPage) TopPageRun.next(confirm);
        String notice = after.getString(R.string.logout_complete_message);
        TopPageRun.waitFor(() -> AppHost.describe(after).contains(notice));
        assertTrue(AppHost.describe(after), AppHost.describe(after).contains(notice));
        Boolean due = AppPrefs.PrefKey.IS_NEED_SHOW_AFTER_LOGOUT_DIALOG.getValue(after);
        assertFalse(due);
    }

    @Test
    public void withoutASessionTheLogoutEntryShowsTheAlert() throws Exception {
        TopPage page = TopPageRun.open();
        TopPageRun.tapMenu(page, R.string.top_menu_logout);
        String title = page.getString(R.string.top_logout_session_error_title);
        TopPageRun.waitFor(() -> AppHost.describe(page).contains(title));
        assertTrue(AppHost.describe(page), AppHost.describe(page).contains(title));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        // the title over a 閉じる button (the close label was shown as the message, with no button)
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList(title, page.getString(R.string.dialog_close)), AppHost.texts(alert.getWindow().getDecorView()));
        AppHost.tap(alert.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        assertFalse(alert.isShowing());
    }
}
