/*
 * Parses fixed artifact replies against a fixed request and checks token lookup by audience,
 * expiry conversion from seconds to milliseconds, when renewal is due, how absent artifacts fail,
 * and that a token survives a Parcel round trip. One helper builds every reply, varying only the
 * expiry of the second exchange token, so each test can place the current time against it.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

import core.ArtifactsRequest;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import r10.one.auth.ArtifactResponse;
import r10.one.auth.ArtifactResponsesKtKt;
import r10.one.auth.Token;
import r10.one.auth.internal.RefreshTokens;

/** Tokens from the sign-in service's artifact replies: which one, until when, and when to renew. */
@RunWith(ManifestProvidersRunner.class)
public class TokenExpiryTest {

    /** The request the app sent: exchange tokens for two audiences, the RA cookie, the refresh token. */
    private static final ArtifactsRequest REQUEST = () -> (JsonObject) JsonElementKt.getJsonObject(
            app.json.JsonHolder.getJson().parseToJsonElement(
                    "{\"tokens::exchange\":[{\"audience\":\"point\"},{\"audience\":\"edy\"}],"
                            + "\"cookie::ra\":{},\"token::refresh\":{}}"));

    /**
     * The two exchange tokens appear in the same order as the audiences in REQUEST; every
     * expires_at is in epoch seconds.
     */
    private static ArtifactResponse reply(long edyExpiresAtSeconds) {
        return ArtifactResponse.parse("{\"artifacts\":{"
                + "\"tokens::exchange\":[{\"access_token\":\"at-point\",\"expires_at\":1900000000},"
                + "{\"access_token\":\"at-edy\",\"expires_at\":" + edyExpiresAtSeconds + ",\"token_type\":\"Bearer\"}],"
                + "\"cookie::ra\":{\"cookie\":\"Ra=abc\"},"
                + "\"token::refresh\":{\"value\":\"rt-1\",\"expires_at\":1900000000}}}", REQUEST);
    }

    @Test
    public void exchangeTokenIsPickedByAudienceWithItsExpiry() {
        Token edy = ArtifactResponsesKtKt.findTokenForAudience(reply(1800000000L), "edy");
        assertEquals("at-edy", edy.getA());
        // expires_at arrives in seconds and is kept in milliseconds: 1800000000 becomes
        // 1800000000000.
        assertEquals(1800000000L * 1000, edy.getExpiresAt());
        assertEquals("Ra=abc", ArtifactResponsesKtKt.findCookieValue(reply(1800000000L)));
        assertEquals("rt-1", RefreshTokens.refreshToken(reply(1800000000L)).getValue());
    }

    @Test
    public void expiryAndRenewal() {
        long now = 1_800_000_000_000L;
        // now is in milliseconds; now / 1000 + 60 gives an expiry one minute later in seconds,
        // 1800000060.
        Token token = ArtifactResponsesKtKt.findTokenForAudience(reply(now / 1000 + 60), "edy");
        assertFalse(token.isExpired(now));
        // a minute left: still valid, but a request taking two minutes has to renew it first
        assertFalse(token.needsRefresh(30_000L, now));
        assertTrue(token.needsRefresh(120_000L, now));
        // At exactly the expiry instant, now + 60 000 ms, the token already counts as expired.
        assertTrue(token.isExpired(now + 60_000L));
    }

    @Test
    public void missingOrUnrequestedArtifactsAreRefused() {
        // An audience absent from the reply throws NoSuchElementException rather than returning
        // null.
        assertThrows(java.util.NoSuchElementException.class,
                () -> ArtifactResponsesKtKt.findTokenForAudience(reply(1800000000L), "bank"));
        ArtifactResponse empty = ArtifactResponse.parse("{\"artifacts\":{}}", REQUEST);
        assertThrows(java.util.NoSuchElementException.class,
                () -> ArtifactResponsesKtKt.findTokenForAudience(empty, "edy"));
        // A missing refresh token, unlike a missing exchange token, yields null.
        assertNull(RefreshTokens.refreshToken(empty));
        // A top-level array instead of an object is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ArtifactResponse.parse("[]", REQUEST));
    }

    @Test
    public void tokenSurvivesAParcel() {
        Token token = new Token("rt-1", 1900000000000L);
        Parcel parcel = Parcel.obtain();
        token.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at the written data.
        parcel.setDataPosition(0);
        assertEquals(token, Token.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        // The token's string form must not reveal its value.
        assertFalse(token.toString().contains("rt-1"));
    }
}
