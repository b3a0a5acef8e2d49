/*
 * Drives the sign-in service over real HTTP: each test starts a fresh server, sends form or JSON
 * posts through one helper, and checks both the replies and the server's own counts of refusals
 * and sessions. Every /token reply is parsed as a JSON object, so error replies must be JSON too.
 * The session test runs its steps in a fixed order, each using the token the step before returned:
 * a password grant yields a refresh token, that token buys artifacts, a refresh rotates it, and
 * revoking the rotated token ends the session.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

import app.auth.request.ArtifactJsonBuilder;
import app.auth.request.ArtifactSpecification;
import app.auth2.IdTokenClaimsKt;
import core.ArtifactsRequest;
import r10.one.auth.ArtifactResponse;
import r10.one.auth.ArtifactResponsesKtKt;
import r10.one.auth.ExchangeTokenConfiguration;
import r10.one.auth.RaCookieConfiguration;
import r10.one.auth.Token;
import r10.one.auth.idtoken.IDToken;
import server.signin.SignInServer;

/**
 * The app's sign-in request and reply code against the sign-in service (the local stand-in):
 * a refused password, the ID token of the member, exchange tokens and the RA cookie from the
 * artifact request the app builds, refresh and revoke.
 */
@RunWith(ManifestProvidersRunner.class)
public class SignInSessionTest {

    /**
     * Replaced before every test, so the refusal and session counts checked below always start
     * from a new server.
     */
    private SignInServer service;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server pick a free port; baseUrl() then carries the chosen one, so every
        // request is built from it and not from a fixed port.
        service = SignInServer.start(0);
    }

    @After
    public void stop() {
        // Stopping after each test keeps the next test's server from sharing this one's sessions.
        service.stop();
    }

    /**
     * Returns a pair of the HTTP status (an Integer) and the reply body decoded as UTF-8; callers
     * cast the two slots themselves.
     */
    private Object[] post(String path, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(service.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        // Required before getOutputStream, which HttpURLConnection refuses for a connection not
        // set for output.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        // Closing the stream finishes the request body before the status is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        // getInputStream throws for status 400 and above, so error replies such as invalid_grant
        // are read from the error stream instead.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return new Object[] {status, bytes.toString(StandardCharsets.UTF_8)};
    }

    /**
     * Posts a URL-encoded form to /token; a reply that is not a JSON object makes the parse throw
     * and fails the test.
     */
    private Reply token(String form) throws Exception {
        Object[] r = post("/token", "application/x-www-form-urlencoded", form);
        return new Reply((Integer) r[0], JsonParser.parseString((String) r[1]).getAsJsonObject());
    }

    /**
     * Holds the status and parsed body of one /token reply.
     */
    private static final class Reply {
        final int status;
        final JsonObject body;

        Reply(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    /** The artifact request as the app builds it: the RA cookie and an exchange token for "edy". */
    private static ArtifactsRequest appRequest() {
        // The builder collects both specifications, each paired with the serializer for its
        // configuration type, into one JSON object keyed by artifact name.
        ArtifactJsonBuilder builder = new ArtifactJsonBuilder();
        builder.add(RaCookieConfiguration.Companion.serializer(),
                new ArtifactSpecification<>("cookie::ra", new RaCookieConfiguration("edy"), null, false));
        builder.add(ExchangeTokenConfiguration.Companion.serializer(),
                new ArtifactSpecification<>("tokens::exchange",
                        new ExchangeTokenConfiguration("edy", Collections.singleton("openid")), null, true));
        kotlinx.serialization.json.JsonObject artifacts = builder.build();
        // The lambda returns the same built object each time, so the JSON spliced into both
        // request bodies matches the request the replies are parsed against.
        return () -> artifacts;
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // Gives the member's username with a password the service rejects.
        Reply r = token("grant_type=password&username=edy.member&password=wrong");
        assertEquals(400, r.status);
        assertEquals("invalid_grant", r.body.get("error").getAsString());
        // One refusal counted and no session opened shows the failed grant left nothing behind.
        assertEquals(1, service.refusals());
        assertEquals(0, service.sessions());
    }

    @Test
    public void sessionTokensRefreshAndRevoke() throws Exception {
        // The member's known credentials yield the ID token and refresh token the rest of the test
        // uses.
        Reply signIn = token("grant_type=password&username=edy.member&password=pass1234");
        assertEquals(200, signIn.status);
        // The token string is wrapped to read its claims; username and authentication time come
        // through the app's claim extensions.
        IDToken idToken = new IDToken(signIn.body.get("id_token").getAsString());
        assertEquals("member-0001", idToken.c());
        assertEquals("edy.member", IdTokenClaimsKt.getPreferredUsername(idToken));
        assertNotNull(IdTokenClaimsKt.getAuthenticationTime(idToken));
        // Used three more times: in the artifact request, in the refresh that rotates it, and in
        // the retry that must fail.
        String refresh = signIn.body.get("refresh_token").getAsString();

        ArtifactsRequest request = appRequest();
        // The artifacts JSON is spliced as text beside a grant of type token::refresh carrying the
        // refresh token from the password grant.
        String body = "{\"artifacts\":" + request.artifacts() + ",\"grant\":{\"type\":\"token::refresh\",\"value\":\"" + refresh + "\"}}";
        Object[] reply = post("/artifacts", "application/json", body);
        assertEquals(200, reply[0]);
        // Parsing against the same request lets the lookups below find artifacts by what was asked
        // for.
        ArtifactResponse artifacts = ArtifactResponse.parse((String) reply[1], request);
        Token edy = ArtifactResponsesKtKt.findTokenForAudience(artifacts, "edy");
        // Compared with the current wall-clock time in milliseconds, so the issued token must
        // expire after the moment the test runs.
        assertFalse(edy.isExpired(System.currentTimeMillis()));
        assertNotNull(ArtifactResponsesKtKt.findCookieValue(artifacts));

        // refreshing gives a new session and ends the old refresh token
        Reply refreshed = token("grant_type=refresh_token&refresh_token=" + java.net.URLEncoder.encode(refresh, "UTF-8"));
        assertEquals(200, refreshed.status);
        // The identical encoded value is sent again, so this 400 can only come from the token
        // having been used, not from a malformed form.
        assertEquals(400, token("grant_type=refresh_token&refresh_token=" + java.net.URLEncoder.encode(refresh, "UTF-8")).status);

        // after revoke (logout) the session gives no more tokens
        String newRefresh = refreshed.body.get("refresh_token").getAsString();
        // The revoke reply is not checked; the refused artifact request that follows is what
        // proves the revoke.
        post("/revoke", "application/x-www-form-urlencoded", "token=" + java.net.URLEncoder.encode(newRefresh, "UTF-8")
                + "&token_type_hint=central_refresh_token&client_id=edy");
        String again = "{\"artifacts\":" + request.artifacts() + ",\"grant\":{\"type\":\"token::refresh\",\"value\":\"" + newRefresh + "\"}}";
        assertEquals(400, post("/artifacts", "application/json", again)[0]);
        // No session is left on the server once the rotated token is revoked.
        assertEquals(0, service.sessions());
    }
}
