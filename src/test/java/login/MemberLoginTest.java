package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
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

import app.auth.request.AuthSession;
import app.auth2.AuthClient;
import app.auth3.UserAuthorizationViewModel;
import browser.BrowserSelector;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError;
import jp.belvevio.edyapp.android.common.livedata.ResultDataWhenSuccess;
import jp.belvevio.edyapp.android.common.userauthorization.PreLoginScreen;
import net.openid.appauth.AuthorizationManagementActivity;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import r10.one.auth.AuthSessionImpl;
import r10.one.auth.RefreshLoopKt;
import r10.one.auth.Token;
import r10.one.auth.TokenRequestService;
import server.signin.SignInServer;

/**
 * Log in / log out through the app's own sign-in code (UserAuthorizationViewModel, AuthClient,
 * PreLoginScreen with its terms, SessionManager, AppAuth's browser step, TokenRequestService) against the
 * sign-in stand-in on 127.0.0.1:18081. The test plays the member in the browser (the sign-in form) and the
 * Play Integrity provider, which cannot answer here (it answers with no assertion, as on a failure).
 */
@RunWith(ManifestProvidersRunner.class)
public class MemberLoginTest extends SignInFlow {

    @Test
    public void memberSignsIn() throws Exception {
        Login login = startLogin();
        browserStep(login, "pass1234");
        deliverToLoginScreen(login);
        // the login screen took the session the service issued and reports success to its caller
        assertEquals(Activity.RESULT_OK, shadowOf(login.preLogin.get()).getResultCode());
        assertNull(shadowOf(login.preLogin.get()).getResultIntent());
        assertEquals(1, service.sessions());
        assertEquals(0, service.refusals());
        // the view model gets the session, then the RA cookie and the exchange token
        waitFor("session result", () -> login.viewModel.getCreateSessionResult().getValue() != null);
        assertEquals(ResultDataWhenSuccess.SUCCESS, login.viewModel.getCreateSessionResult().getValue().getData());
        waitFor("tokens", () -> login.viewModel.getRaCookieData().getValue() != null
                && login.viewModel.getExchangeTokenData().getValue() != null);
        assertTrue(login.viewModel.getRaCookieData().getValue().getData().startsWith("Ra="));
        Token exchange = login.viewModel.getExchangeTokenData().getValue().getData();
        assertFalse(exchange.isExpired());
        // the session is kept: the signed-in member is known
        assertEquals("member-0001", login.viewModel.currentIdToken().subject());
    }

    @Test
    public void sessionRefreshOutlastsAThrottlingService() throws Exception {
        Login login = startLogin();
        browserStep(login, "pass1234");
        deliverToLoginScreen(login);
        waitFor("tokens", () -> login.viewModel.getRaCookieData().getValue() != null
                && login.viewModel.getExchangeTokenData().getValue() != null);
        RawDataWithError<? extends AuthSession> stored = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> new AuthClient(app).getAuthenticator().loadSessionRequest(cont));
        AuthSessionImpl session = (AuthSessionImpl) stored.getData();
        // the service refuses the first refresh with 429: the refresh tries again after its backoff
        service.throttleArtifacts(1);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> RefreshLoopKt.RefreshLoop(session, cont));
        assertTrue(session.isFreshEnough());
    }

    @Test
    public void tokenRequestWithoutAnAuthResponseAnswersAndStops() throws Exception {
        PendingIntent reply = PendingIntent.getActivity(app, 0, new Intent(app, PreLoginScreen.class),
                PendingIntent.FLAG_MUTABLE);
        Intent request = new Intent(app, TokenRequestService.class).putExtra("json", "{}")
                .putExtra("key_pending_intent", reply);
        TokenRequestService tokens = Robolectric.buildService(TokenRequestService.class, request).create()
                .startCommand(0, 1).get();
        // the service answers, then stops
        waitFor("service stopped", () -> shadowOf(tokens).isStoppedBySelf());
        assertNotNull(shadowOf(app).getNextStartedActivity().getSerializableExtra("r10.error"));
    }

    @Test
    public void wrongPasswordGivesNoSession() throws Exception {
        Login login = startLogin();
        browserStep(login, "wrong");
        deliverToLoginScreen(login);
        assertEquals(PreLoginScreen.RESULT_NONE, shadowOf(login.preLogin.get()).getResultCode());
        // the refusal reaches the caller as an error
        assertNotNull(shadowOf(login.preLogin.get()).getResultIntent().getSerializableExtra("ERROR"));
        assertEquals(1, service.refusals());
        assertEquals(0, service.sessions());
        // the caller's view model gets the error, and no tokens
        waitFor("session result", () -> login.viewModel.getCreateSessionResult().getValue() != null);
        assertNull(login.viewModel.getCreateSessionResult().getValue().getData());
        assertNull(login.viewModel.getRaCookieData().getValue().getData());
        assertNull(login.viewModel.getExchangeTokenData().getValue().getData());
    }
}

