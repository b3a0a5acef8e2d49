/*
 * Builds three-part tokens from JSON strings and checks what IDToken and IdTokenClaimsKt read from
 * them: header fields, claim values of several JSON types and the authentication time as a Date.
 * It also checks that tokens of the wrong shape are rejected. The helpers encode each part with
 * Base64Codec, so each test sets the exact header and payload it needs.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

import app.auth.token.ClaimType;
import app.auth2.IdTokenClaimsKt;
import app.codec.Base64Codec;
import r10.one.auth.idtoken.IDToken;

/** The JWT and claims parsing of app.auth.token: parts, payload, claims the app reads. */
@RunWith(ManifestProvidersRunner.class)
public class IdTokenClaimsTest {

    /**
     * Encodes the JSON as UTF-8 bytes before Base64, so the result is one dot-separated part of a
     * token.
     */
    private static String part(String json) {
        return Base64Codec.encode(json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Joins header, payload and a three-byte signature with dots, the header.payload.signature
     * shape; only the payload changes between tests.
     */
    private static IDToken token(String payload) {
        return new IDToken(part("{\"alg\":\"EdDSA\",\"kid\":\"k1\"}") + "." + part(payload) + "."
                + Base64Codec.encode(new byte[] {1, 2, 3}));
    }

    @Test
    public void claimsOfASignedToken() {
        // The payload mixes claim types: a string array for aud, a number for auth_time, a
        // boolean, a nested object and a null, so the assertions below cover each JSON type.
        IDToken token = token("{\"iss\":\"http://127.0.0.1\",\"sub\":\"member-0001\",\"aud\":[\"edy\"],"
                + "\"auth_time\":1700000000,\"preferred_username\":\"edy.member\",\"email_verified\":true,"
                + "\"address\":{\"country\":\"JP\"},\"nickname\":null}");
        assertEquals("member-0001", token.c());
        assertEquals("EdDSA", token.getHeader().get("alg"));
        Map<String, ?> claims = token.b();
        // The boolean true comes back as the string "true", while aud stays a list and address
        // stays a map.
        assertEquals("true", claims.get(ClaimType.EMAIL_VERIFIED.toString()));
        assertEquals(java.util.Collections.singletonList("edy"), claims.get(ClaimType.AUDIENCE.toString()));
        assertEquals("JP", ((Map<?, ?>) claims.get("address")).get("country"));
        assertNull(claims.get("nickname"));
        // auth_time counts seconds since the epoch; 1700000000 times 1000 gives the milliseconds
        // Date expects, and the long literal keeps the product from overflowing int.
        assertEquals(new Date(1700000000L * 1000), IdTokenClaimsKt.getAuthenticationTime(token));
        assertEquals("edy.member", IdTokenClaimsKt.getPreferredUsername(token));
        // the raw token is what the app sends on
        assertEquals(token.getA(), token.toString());
    }

    @Test
    public void claimNamesAreTheOpenIdNames() {
        // Each enum's toString is the OpenID claim name and fromName maps a name back, so claims
        // maps are keyed by these strings.
        assertEquals("sub", ClaimType.SUBJECT.toString());
        assertEquals("auth_time", ClaimType.AUTHENTICATION_TIME.toString());
        assertEquals(ClaimType.BIRTH_DATE, ClaimType.fromName("birthdate"));
    }

    @Test
    public void tokenWithoutTheClaimsGivesNoSubjectOrTime() {
        // With only iss in the payload, auth_time is absent and getAuthenticationTime gives null
        // instead of throwing.
        IDToken token = token("{\"iss\":\"x\"}");
        assertNull(token.c());
        assertNull(IdTokenClaimsKt.getAuthenticationTime(token));
    }

    @Test
    public void malformedTokensAreRefused() {
        // nested / encrypted tokens have more than three parts
        assertThrows(IllegalArgumentException.class,
                () -> new IDToken(part("{}") + "." + part("{}") + "." + part("{}") + "." + part("{}")).b());
        // a payload that is a JSON array is not a claims object
        assertThrows(IllegalArgumentException.class, () -> token("[1,2]").c());
        // padded standard base64 is accepted as well
        assertEquals(3, new IDToken("eyJhIjoiYiJ9.eyJzdWIiOiJ4In0=.AQI=").getB().getValue().size());
    }
}
