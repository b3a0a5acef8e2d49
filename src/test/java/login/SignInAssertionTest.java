/*
 * Runs the sign-in and sign-out paths on SignInFlow's setup, with its sign-in server and installed
 * browser. One helper signs in; when the token request starts PlayIntegrityClientAssertionService,
 * it runs that service so its broadcast lets the request finish. Another helper asks a new sign-in
 * model on a fresh screen for the stored session. The tests check four cases: a sign-in leaves one
 * server session and a stored one; a token request still ends when the assertion service cannot
 * start; logout leaves neither session; and with no browser, the login screen closes with
 * RESULT_NONE and a ClientAuthError.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import app.auth.request.ClientAuthError;
import net.openid.appauth.AuthorizationManagementActivity;
import app.error.AppError;
import browser.BrowserSelector;
import jp.belvevio.edyapp.android.common.userauthorization.PreLoginScreen;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import app.auth3.UserAuthorizationViewModel;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.livedata.DataWithError;
import jp.belvevio.edyapp.android.common.livedata.ResultDataWhenSuccess;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import r10.one.auth.TokenRequestService;
import r10.one.auth.assertions.playintegrity.PlayIntegrityClientAssertionService;
import jp.belvevio.edyapp.testing.AppHost;

/**
 * Login and logout through the first commit's pieces of the sign-in path: the token request asks the app's own
 * Play Integrity assertion service (PlayIntegrityConfigBlock names it), which answers by broadcast; the
 * session the login screen resumes is stored and found again by a later screen, and is gone after a
 * sign-out.
 */
@RunWith(ManifestProvidersRunner.class)
public class SignInAssertionTest extends SignInFlow {

    /** The member signs in; the token request waits for the app's assertion service, run as the system would. */
    private void signInThroughAssertionService() throws Exception {
        Login login = startLogin();
        browserStep(login, "pass1234");
        AtomicReference<Intent> request = new AtomicReference<>();
        waitFor("assertion request", () -> {
            // Peeks first, and takes the started service off the queue only when it is the
            // assertion service.
            Intent next = shadowOf(app).peekNextStartedService();
            if (next != null && PlayIntegrityClientAssertionService.class.getName().equals(next.getComponent().getClassName())) {
                request.set(shadowOf(app).getNextStartedService());
            }
            return request.get() != null;
        });
        // The service must be asked with the Play Integrity request action.
        assertEquals("r10.one.auth.assertions.playintegrity.action.request", request.get().getAction());
        // Creates the service and runs one start command with the request, as the system would
        // start it.
        Robolectric.buildService(PlayIntegrityClientAssertionService.class, request.get()).create()
                .startCommand(0, 1);
        // its broadcast lets the token request go on: the login screen gets the session
        deliverToLoginScreen(login);
    }

    /** A later screen's sign-in model asks for the stored session (no browser step). */
    private DataWithError<ResultDataWhenSuccess> storedSession() throws Exception {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup creates the activity, so it is in place when the screen is
        // built.
        host.get().setTheme(R.style.AppTheme);
        FragmentActivity screen = host.setup().get();
        // A model of a new screen, not the one that signed in, so any session it gets must come
        // from what was stored.
        UserAuthorizationViewModel model = new ViewModelProvider(screen).get(UserAuthorizationViewModel.class);
        AtomicReference<DataWithError<ResultDataWhenSuccess>> result = new AtomicReference<>();
        model.createSession(r -> {
            // The callback's value is cast unchecked to the result type the test reads.
            result.set((DataWithError<ResultDataWhenSuccess>) r);
            return kotlin.Unit.INSTANCE;
        });
        waitFor("stored session", () -> result.get() != null);
        return result.get();
    }

    @Test
    public void signInWithTheAppsAssertionServiceIsKept() throws Exception {
        signInThroughAssertionService();

        // The server counts one session for the member.
        assertEquals(1, service.sessions());
        assertEquals(ResultDataWhenSuccess.SUCCESS, storedSession().getData());
    }

    @Test
    public void assertionServiceThatCannotBeStartedStillEndsTheSignIn() throws Exception {
        Login login = startLogin();
        // The browser step is done by hand here, because the token request service must run with a
        // base context of the test's own.
        waitFor("browser step", () -> shadowOf(login.preLogin.get()).peekNextStartedActivity() != null);
        ActivityController<AuthorizationManagementActivity> tab = Robolectric.buildActivity(
                AuthorizationManagementActivity.class, shadowOf(login.preLogin.get()).getNextStartedActivity()).setup();
        String redirect = signInPage(shadowOf(tab.get()).getNextStartedActivity().getData(), "pass1234");
        // The tab is paused and given the redirect, as when the browser returns to it.
        tab.pause().newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(app, Uri.parse(redirect))).resume();
        // the system refuses to start the assertion service (the app is in the background)
        TokenRequestService tokens = new TokenRequestService();
        // Attaches, by reflection, a base context whose startService throws the
        // IllegalStateException that Android raises for a start from the background.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, tokens, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, new ContextWrapper(app) {
                    @Override
                    public ComponentName startService(Intent service) {
                        throw new IllegalStateException("Not allowed to start service: app is in background");
                    }
                }));
        // Runs the token request queued by the redirect directly on this service, not through
        // Robolectric's service controller.
        tokens.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);

        // the token request goes on without an assertion: the service answers, then stops
        waitFor("service stopped", () -> shadowOf(tokens).isStoppedBySelf());
        // The started activity still carries a pending session extra, so the login screen has a
        // session to resume.
        assertNotNull(shadowOf(app).getNextStartedActivity().getParcelableExtra("r10.pendingSession"));
    }

    @Test
    public void signOutLeavesNoSessionToFind() throws Exception {
        signInThroughAssertionService();

        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
        host.get().setTheme(R.style.AppTheme);
        UserAuthorizationViewModel model = new ViewModelProvider(host.setup().get()).get(UserAuthorizationViewModel.class);
        AtomicReference<Object> loggedOut = new AtomicReference<>();
        model.logout(r -> {
            loggedOut.set(r);
            return kotlin.Unit.INSTANCE;
        });
        waitFor("sign-out", () -> loggedOut.get() != null);

        // After logout, the server holds no session and a new model finds none stored.
        assertEquals(0, service.sessions());
        assertNull(storedSession().getData());
    }

    @Test
    public void withoutABrowserTheLoginScreenClosesRefused() throws Exception {
        // Unregisters the browser that SignInFlow installed, so no app answers the browser intent.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(BrowserSelector.BROWSER_INTENT, "com.example.browser");
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
        host.get().setTheme(R.style.AppTheme);
        host.create();
        UserAuthorizationViewModel model = new ViewModelProvider(host.get()).get(UserAuthorizationViewModel.class);
        // Mediation begins between create and start, in the same order startLogin uses.
        model.beginMediation(host.get());
        host.start().resume();
        model.authenticate(host.get());
        waitForLoginScreen(host.get());
        Intent loginIntent = shadowOf(host.get()).getNextStartedActivityForResult().intent;
        // The login screen the model started for a result is built, and its agree button is
        // tapped.
        PreLoginScreen login = Robolectric.buildActivity(PreLoginScreen.class, loginIntent).setup().get();
        AppHost.tap(login.findViewById(R.id.btnAgreeAndNext));

        // the session is asked for shortly after the tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor("login screen closed", login::isFinishing);
        // The screen closes with RESULT_NONE and an AppError whose cause is a ClientAuthError, and
        // no session reaches the server.
        assertEquals(PreLoginScreen.RESULT_NONE, shadowOf(login).getResultCode());
        AppError error = (AppError) shadowOf(login).getResultIntent().getSerializableExtra("ERROR");
        assertTrue(error.getCause() instanceof ClientAuthError);
        assertEquals(0, service.sessions());
    }
}
