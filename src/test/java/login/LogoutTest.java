/*
 * Signs a member in through the SignInFlow helpers, then follows the settings screen's logout
 * entry and LogoutConfirm's yes button through each activity Robolectric records. waitFor polls
 * until each asynchronous step has landed, so the checks see the final state. Those checks are the
 * service's session count, the view model's ID token and the two preference flags after logout.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.auth3.UserAuthorizationViewModel;
import browser.BrowserSelector;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.livedata.ResultDataWhenSuccess;
import jp.belvevio.edyapp.android.common.userauthorization.PreLoginScreen;
import net.openid.appauth.AuthorizationManagementActivity;
import r10.one.auth.Token;
import r10.one.auth.TokenRequestService;
import server.signin.SignInServer;
import app.charge.AppPrefs;
import app.model.SessionHolder;
import jp.belvevio.edyapp.android.view.setting.SettingActivity;
import jp.belvevio.edyapp.android.view.sso.LogoutConfirm;
import jp.belvevio.edyapp.android.view.top.TopPage;
import qe.SettingModel;
import jp.belvevio.edyapp.testing.AppHost;

/**
 * Log out: a signed-in member opens the logout entry of the settings screen, confirms on
 * LogoutConfirm; the session is revoked at the sign-in service and forgotten by the app, and the
 * top page opens with the after-logout notice due.
 */
@RunWith(ManifestProvidersRunner.class)
public class LogoutTest extends SignInFlow {

    @Test
    public void memberLogsOutFromTheSettingsScreen() throws Exception {
        // The SignInFlow helpers run in this order: start the login, enter the password in the
        // browser step, then deliver the browser's result to the login screen.
        Login login = startLogin();
        browserStep(login, "pass1234");
        deliverToLoginScreen(login);
        // Session creation completes asynchronously, so the view model's LiveData is polled before
        // asserting that the service holds exactly one session.
        waitFor("session", () -> login.viewModel.getCreateSessionResult().getValue() != null);
        assertEquals(1, service.sessions());
        assertNotNull(login.viewModel.currentIdToken());

        // An empty SettingModel.Transition under TRANSITION_PARAMETER is enough to build the
        // settings screen.
        Intent settingsIntent = new Intent(app, SettingActivity.class)
                .putExtra("TRANSITION_PARAMETER", new SettingModel.Transition());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, settingsIntent).setup().get();
        Thread.sleep(600);
        AppHost.tap(settings.findViewById(R.id.s_bt_ssologout));
        // The tap starts LogoutConfirm instead of logging out at once; its intent is replayed into
        // a real activity below.
        Intent confirmIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(LogoutConfirm.class.getName(), confirmIntent.getComponent().getClassName());

        ActivityController<LogoutConfirm> confirm = Robolectric.buildActivity(LogoutConfirm.class, confirmIntent).setup();
        Thread.sleep(600);
        AppHost.tap(confirm.get().findViewById(R.id.btn_yes));
        // Logout runs asynchronously, so the test polls with peekNextStartedActivity, which leaves
        // the intent in place for getNextStartedActivity to take.
        waitFor("top page", () -> shadowOf(confirm.get()).peekNextStartedActivity() != null);
        Intent top = shadowOf(confirm.get()).getNextStartedActivity();
        assertEquals(TopPage.class.getName(), top.getComponent().getClassName());

        // the sign-in service no longer holds the session, and the app keeps none
        assertEquals(0, service.sessions());
        // The ID token is read through LogoutConfirm's own view model, showing that the app side
        // has dropped the session and not only the service.
        assertNull(confirm.get().viewModel.userAuthorizationViewModel.currentIdToken());
        // After logout the notice flag is left true for the top page to show, while the
        // login/logout operation flag ends false.
        Boolean notice = AppPrefs.PrefKey.IS_NEED_SHOW_AFTER_LOGOUT_DIALOG.getValue(app);
        assertTrue(notice);
        Boolean operating = AppPrefs.PrefKey.IS_OPERATION_USER_LOGIN_LOGOUT.getValue(app);
        assertFalse(operating);
    }
}
