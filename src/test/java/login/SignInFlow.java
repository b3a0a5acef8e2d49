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
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import net.openid.appauth.AuthorizationManagementActivity;
import r10.one.auth.Token;
import r10.one.auth.TokenRequestService;
import server.signin.SignInServer;
import topmenu.TopPageRun;

/**
 * The member sign-in steps the login tests share: the sign-in stand-in, the app's login screen, the browser
 * step and the redirect back (each test class runs on ManifestProvidersRunner).
 */
public abstract class SignInFlow {
    protected SignInServer service;
    protected Application app;

    @Before
    public void setUp() throws Exception {
        service = SignInServer.start(SignInServer.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
        // the app's startup initializer (androidx.startup, off under Robolectric) opens the sign-in preferences
        new r10.one.auth.ServiceCacheInitializer().create(app);
        // a browser is installed
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.example.browser";
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        browser.signatures = new Signature[] {new Signature("0102")};
        shadowOf(app.getPackageManager()).installPackage(browser);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = browser.packageName;
        info.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(BrowserSelector.BROWSER_INTENT, info);
        // it offers no Custom Tabs service
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    @After
    public void tearDown() {
        service.stop();
    }

    protected static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Until the login screen is started for a result: the newest screen started for one may before that be the
     * asking screen itself, started for its caller's result, or one that an earlier step of the test opened.
     */
    protected static void waitForLoginScreen(Activity screen) throws InterruptedException {
        waitFor("login screen", () -> shadowOf(screen).peekNextStartedActivityForResult() != null
                && PreLoginScreen.class.getName().equals(
                        shadowOf(screen).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
    }

    /** The member at the sign-in page: posts the form, gives the redirect (null when refused). */
    protected String signInPage(Uri authorize, String password) throws Exception {
        StringBuilder form = new StringBuilder("username=edy.member&password=").append(password);
        for (String name : authorize.getQueryParameterNames()) {
            form.append('&').append(name).append('=')
                    .append(URLEncoder.encode(authorize.getQueryParameter(name), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(service.baseUrl() + "/authorize").openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return c.getResponseCode() == 302 ? c.getHeaderField("Location") : null;
    }

    protected static final class Login {
        ActivityController<FragmentActivity> host;
        /** The screen whose sign-in model asked for the login (the host's activity, or an app screen). */
        FragmentActivity screen;
        UserAuthorizationViewModel viewModel;
        ActivityController<PreLoginScreen> preLogin;
        Intent preLoginIntent;
        int requestCode;
    }

    /**
     * The member signs in with the right password and the app keeps the session, as before a job that
     * needs a signed-in member (the later screens find the session and ask for no login).
     */
    protected void signIn() throws Exception {
        Login login = startLogin();
        browserStep(login, "pass1234");
        deliverToLoginScreen(login);
        waitFor("session", () -> login.viewModel.getCreateSessionResult().getValue() != null);
        assertNotNull(login.viewModel.currentIdToken());
    }

    /** The screen that asks for a login, up to the terms shown before the browser step. */
    protected Login startLogin() throws Exception {
        Login login = new Login();
        login.host = Robolectric.buildActivity(FragmentActivity.class);
        login.host.get().setTheme(R.style.AppTheme);
        login.host.create();
        login.screen = login.host.get();
        login.viewModel = new ViewModelProvider(login.host.get()).get(UserAuthorizationViewModel.class);
        login.viewModel.beginMediation(login.host.get());
        login.host.start().resume();
        login.viewModel.authenticate(login.host.get());
        return openLoginScreen(login, login.host.get());
    }

    /**
     * A sign-in that a screen of the app started (the member is asked to sign in there), up to the terms shown
     * before the browser step.
     */
    protected Login loginFrom(FragmentActivity screen) throws Exception {
        return openLoginScreen(new Login(), screen);
    }

    private Login openLoginScreen(Login login, FragmentActivity screen) throws Exception {
        login.screen = screen;
        // no stored session: the login screen is opened, with the terms
        waitForLoginScreen(screen);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        login.preLoginIntent = started.intent;
        login.requestCode = started.requestCode;
        shadowOf(screen).getNextStartedActivity();
        assertEquals(PreLoginScreen.class.getName(), login.preLoginIntent.getComponent().getClassName());
        login.preLogin = Robolectric.buildActivity(PreLoginScreen.class, login.preLoginIntent).setup();
        // the terms are shown before the first sign-in only; a later one goes to the browser step at once
        android.view.View agree = login.preLogin.get().findViewById(R.id.btnAgreeAndNext);
        if (agree != null) {
            AppHost.tap(agree);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return login;
    }

    /**
     * The login screen that an app screen opened through its own sign-in model (mediating there), up to the
     * terms shown before the browser step.
     */
    protected Login loginScreenOf(FragmentActivity screen) throws Exception {
        Login login = new Login();
        login.screen = screen;
        waitForLoginScreen(screen);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        login.preLoginIntent = started.intent;
        login.requestCode = started.requestCode;
        shadowOf(screen).getNextStartedActivity();
        assertEquals(PreLoginScreen.class.getName(), login.preLoginIntent.getComponent().getClassName());
        login.preLogin = Robolectric.buildActivity(PreLoginScreen.class, login.preLoginIntent).setup();
        AppHost.tap(login.preLogin.get().findViewById(R.id.btnAgreeAndNext));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return login;
    }

    /**
     * The member signs in with the top page's login button (its member area); after the My Page check the page opens
     * afresh with the member's session: that page, once it holds the device's card info.
     */
    protected TopPage signInOnTopPage(TopPage page) throws Exception {
        Thread.sleep(600); // the app-wide double-tap guard
        AppHost.tap(page.findViewById(R.id.top_menu_login_btn));
        Login login = loginScreenOf(page);
        while (shadowOf(app).getNextStartedService() != null) {
            // the chip reads started the chip library's services: not the sign-in's
        }
        browserStep(login, "pass1234");
        deliverToLoginScreen(login);
        Intent next = AppHost.startedWithin(page, 20000);
        assertNotNull(AppHost.describe(page), next);
        TopPage fresh = (TopPage) TopPageRun.start(next);
        TopPageRun.waitFor(() -> fresh.pageModel.cardInfo != null);
        assertNotNull(AppHost.describe(fresh), fresh.pageModel.cardInfo);
        return fresh;
    }

    /** The browser step: AppAuth's activity opens the sign-in page; the member signs in (or gives up). */
    protected void browserStep(Login login, String password) throws Exception {
        waitFor("browser step", () -> shadowOf(login.preLogin.get()).peekNextStartedActivity() != null);
        Intent management = shadowOf(login.preLogin.get()).getNextStartedActivity();
        assertEquals(AuthorizationManagementActivity.class.getName(), management.getComponent().getClassName());
        ActivityController<AuthorizationManagementActivity> tab =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, management).create().start().resume();
        Intent page = shadowOf(tab.get()).getNextStartedActivity();
        String redirect = signInPage(page.getData(), password);
        tab.pause();
        // the browser comes back with the redirect, or is closed after a refusal
        tab.newIntent(redirect == null
                ? new Intent(app, AuthorizationManagementActivity.class)
                : AuthorizationManagementActivity.createResponseHandlingIntent(app, Uri.parse(redirect)));
        tab.resume();
        // the token request service runs with the outcome
        Intent tokenRequest = shadowOf(app).getNextStartedService();
        assertEquals(TokenRequestService.class.getName(), tokenRequest.getComponent().getClassName());
        Robolectric.buildService(TokenRequestService.class, tokenRequest).create().startCommand(0, 1);
    }

    /** The result the service sends to the login screen, handed over as the system does. */
    protected void deliverToLoginScreen(Login login) throws Exception {
        waitFor("sign-in result", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next == null) {
                Intent assertionRequest = shadowOf(app).peekNextStartedService();
                if (assertionRequest != null) {
                    // Play Integrity cannot answer here: its provider answers with no assertion
                    shadowOf(app).getNextStartedService();
                    app.sendBroadcast(new Intent("r10.one.auth.assertions.playintegrity.action.response"));
                }
            }
            return next != null;
        });
        login.preLogin.newIntent(shadowOf(app).getNextStartedActivity());
        waitFor("login screen finished", () -> login.preLogin.get().isFinishing());
        // by the request code it was started with (the sign-in result, started from a PendingIntent for
        // the same screen, hides it from receiveResult's lookup by intent)
        shadowOf(login.screen).internalCallDispatchActivityResult(null, login.requestCode,
                shadowOf(login.preLogin.get()).getResultCode(), shadowOf(login.preLogin.get()).getResultIntent());
    }

    /**
     * A login screen that a screen of the app opened for its result (a re-authentication asks the
     * password again, without the terms): the member signs in there and the result goes back to it.
     * Gives the intent that opened the login screen.
     */
    protected Intent signInFrom(FragmentActivity caller, String password) throws Exception {
        waitFor("login screen", () -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).getNextStartedActivity();
        assertEquals(PreLoginScreen.class.getName(), started.intent.getComponent().getClassName());
        Login login = new Login();
        login.screen = caller;
        login.preLoginIntent = started.intent;
        login.requestCode = started.requestCode;
        login.preLogin = Robolectric.buildActivity(PreLoginScreen.class, started.intent).setup();
        browserStep(login, password);
        deliverToLoginScreen(login);
        return started.intent;
    }

}
