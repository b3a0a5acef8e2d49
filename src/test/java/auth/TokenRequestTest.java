/*
 * Sends password-grant token requests through TokenRequestTask to a SignInServer started for each
 * test and checks both outcomes. requestTokens builds an AppAuth configuration from the server's
 * URL, puts the user and password into the form, and runs the task's suspending execute to
 * completion. The task's callback stores the response and the exception in two AtomicReferences,
 * which the tests then read. A correct password must give a response and no exception; a wrong one
 * must give the reverse.
 */
package auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import app.auth.request2.ResponseEnvelope;
import app.auth.request2.TokenRequest;
import app.auth.request2.TokenRequestTask;
import app.logging.TelemetryTracerContainer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationServiceConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import r10.one.auth.idtoken.IDToken;
import server.signin.SignInServer;
import telemetry.DefaultOpenTelemetry;

/**
 * The app's token request (TokenRequestTask over the shared sign-in client) against the sign-in
 * stand-in: the test member's password gives tokens, a wrong password is refused as invalid_grant.
 */
@RunWith(ManifestProvidersRunner.class)
public class TokenRequestTest {

    private SignInServer service;
    /**
     * AtomicReference carries what the callback reports, on whatever thread it runs, to the
     * assertions made after execute returns; one of the two is expected to stay null.
     */
    private final AtomicReference<ResponseEnvelope> reply = new AtomicReference<>();
    private final AtomicReference<AuthorizationException> refusal = new AtomicReference<>();

    @Before
    public void start() throws Exception {
        service = SignInServer.start(0);
    }

    @After
    public void stop() {
        service.stop();
    }

    private void requestTokens(String user, String password) throws InterruptedException {
        String base = service.baseUrl();
        AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(
                Uri.parse(base + "/authorize"), Uri.parse(base + "/token"));
        // LinkedHashMap keeps the form's insertion order, username before password.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("username", user);
        form.put("password", password);
        TokenRequest request = new TokenRequest(config, "edy-app", "password", null, null, null, form);
        TokenRequestTask task = new TokenRequestTask(request, (response, ex) -> {
            reply.set(response);
            refusal.set(ex);
        }, new TelemetryTracerContainer(DefaultOpenTelemetry.INSTANCE, false));
        // The tests read reply and refusal right after this returns, so they depend on the
        // callback having run within execute.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> task.execute(cont));
    }

    @Test
    public void memberPasswordGivesTokens() throws Exception {
        // Taken before the request, so any expiry the server computes while handling it must lie
        // after this instant.
        long before = System.currentTimeMillis();
        requestTokens("edy.member", "pass1234");

        assertNull(refusal.get());
        ResponseEnvelope tokens = reply.get();
        assertNotNull(tokens.getAccessToken());
        assertTrue(tokens.getExpiresAt() > before);
        // IDToken parses the raw ID token so that its subject can be compared with the test
        // member's ID.
        assertEquals("member-0001", new IDToken(tokens.getIdToken()).getSubject());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        requestTokens("edy.member", "wrong-password");

        assertNull(reply.get());
        assertEquals("invalid_grant", refusal.get().error);
        // Both the error string and AppAuth's numeric code for INVALID_GRANT are checked, since an
        // AuthorizationException carries each separately.
        assertEquals(AuthorizationException.TokenRequestErrors.INVALID_GRANT.code, refusal.get().code);
    }
}
