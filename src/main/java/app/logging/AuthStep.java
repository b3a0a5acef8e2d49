/*
 * Names each authentication step for logging; toString returns the space-separated label instead
 * of the constant name, so APIC_ACCESS_TOKEN prints as "API-C ACCESS TOKEN" and CAT_OAUTH_TOKEN as
 * "CAT OAUTH TOKEN".
 */
package app.logging;

public enum AuthStep {
    OPENID_CONFIGURATION("OPENID CONFIGURATION"),
    DISCOVERY_CONFIGURATION("DISCOVERY CONFIGURATION"),
    CAT_AUDIENCE_CONNECT("CAT AUDIENCE CONNECT"),
    AUTHORIZE("AUTHORIZE"),
    ENCRYPT_CREDENTIAL("ENCRYPT CREDENTIAL"),
    TOKENS("TOKENS"),
    CAT_OAUTH_TOKEN("CAT OAUTH TOKEN"),
    REVOKE("REVOKE"),
    REFRESH_TOKEN("REFRESH TOKEN"),
    ACCESS_TOKEN("ACCESS TOKEN"),
    APIC_ACCESS_TOKEN("API-C ACCESS TOKEN"),
    IDLITE_TOKEN("IDLITE TOKEN");
    
    private final String api;

    public final String toString() {
        return this.api;
    }

    private AuthStep(String api) {
        this.api = api;
    }
}
