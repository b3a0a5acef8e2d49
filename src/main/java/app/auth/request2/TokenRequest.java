/*
 * Holds the fields of an OAuth token request next to its AppAuth service configuration and turns
 * them into a parameter map, while a static unmodifiable set names the standard parameter keys.
 */
package app.auth.request2;

import android.net.Uri;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;

import net.openid.appauth.AuthorizationServiceConfiguration;

public final class TokenRequest {
    public static final Companion Companion;
    /**
     * Unmodifiable, so add or remove throws UnsupportedOperationException; buildParameters does
     * not consult it.
     */
    public static final Set<String> ALLOWED_PARAMETER_KEYS;
    public final AuthorizationServiceConfiguration configuration;
    public final String clientId;
    public final String grantType;
    public final String code;
    public final Uri redirectUri;
    public final String codeVerifier;
    /**
     * Must be non-null, because buildParameters iterates it without a check.
     */
    public final Map<String, String> additionalParameters;

    public TokenRequest(AuthorizationServiceConfiguration configuration, String clientId, String grantType, Uri redirectUri, String code, String codeVerifier, Map additionalParameters) {
        this.configuration = configuration;
        this.clientId = clientId;
        this.grantType = grantType;
        this.redirectUri = redirectUri;
        this.code = code;
        this.codeVerifier = codeVerifier;
        this.additionalParameters = additionalParameters;
    }

    /**
     * grant_type is put even when it is null, while redirect_uri, code and code_verifier appear
     * only when set, and clientId is not included at all. Additional parameters are copied last,
     * so they override a standard key: with code "abc" and an additional entry code to "xyz", the
     * map ends up with code=xyz.
     */
    public final HashMap buildParameters() {
        HashMap parameters = new HashMap();
        parameters.put("grant_type", this.grantType);

        Uri origWord = this.redirectUri;
        if (origWord != null) {
            parameters.put("redirect_uri", origWord.toString());
        }

        String newWord = this.code;
        if (newWord != null) {
            parameters.put("code", newWord.toString());
        }

        String codeVerifier = this.codeVerifier;
        if (codeVerifier != null) {
            parameters.put("code_verifier", codeVerifier.toString());
        }

        Iterator iterator = additionalParameters.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            parameters.put(entry.getKey(), entry.getValue());
        }

        return parameters;
    }

    static {
        Companion = new Companion();
        List<String> parameterKeys = CollectionsKt.listOf(new String[]{"client_id", "code", "code_verifier", "grant_type", "redirect_uri", "refresh_token", "scope"});
        ALLOWED_PARAMETER_KEYS = Collections.unmodifiableSet((Set)(new HashSet((Collection)parameterKeys)));
    }

    public static final class Companion{
    }
}
