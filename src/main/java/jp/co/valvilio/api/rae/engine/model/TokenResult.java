/*
 * Immutable token reply that can be made only through its Builder: callers set the fields they
 * have, then build() checks for an access token and passes the builder to the private constructor,
 * which copies each field once. After that nothing changes, and getScopes never returns null.
 */
package jp.co.valvilio.api.rae.engine.model;

import java.util.Collections;
import java.util.Set;

/**
 * A token reply of the member engine's token endpoint, as RequestUtils.TokenResultDeserializer builds it: access
 * and refresh token, token type, lifetime in seconds, granted scopes and whether it is the member's first login.
 */
public final class TokenResult {
    private final String accessToken;
    private final String refreshToken;
    private final String tokenType;
    private final long expiresIn;
    private final Set<String> scopes;
    private final boolean firstTime;

    /**
     * Private, so build() is the only way in and its access-token check always runs first.
     */
    private TokenResult(Builder builder) {
        accessToken = builder.accessToken;
        refreshToken = builder.refreshToken;
        tokenType = builder.tokenType;
        expiresIn = builder.expiresIn;
        // Null scopes become the shared empty set; otherwise the builder's set is wrapped
        // read-only, e.g. {"openid","profile"} stays readable but add() throws
        // UnsupportedOperationException. The wrapper is a view, so later edits to the caller's set
        // still show through.
        scopes = builder.scopes == null ? Collections.<String>emptySet() : Collections.unmodifiableSet(builder.scopes);
        firstTime = builder.firstTime;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public Set<String> getScopes() {
        return scopes;
    }

    public boolean isFirstTime() {
        return firstTime;
    }

    public static final class Builder {
        private String accessToken;
        private String refreshToken;
        private String tokenType;
        private long expiresIn;
        private Set<String> scopes;
        private boolean firstTime;

        public Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder refreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
            return this;
        }

        public Builder tokenType(String tokenType) {
            this.tokenType = tokenType;
            return this;
        }

        public Builder expiresIn(long expiresIn) {
            this.expiresIn = expiresIn;
            return this;
        }

        public Builder scopes(Set<String> scopes) {
            this.scopes = scopes;
            return this;
        }

        public Builder firstTime(boolean firstTime) {
            this.firstTime = firstTime;
            return this;
        }

        /**
         * Only the access token is required: refreshToken and tokenType may stay null and
         * expiresIn 0. Each call makes a new instance, so one builder can build several results.
         */
        public TokenResult build() {
            if (accessToken == null) {
                throw new IllegalStateException("Missing access token");
            }
            return new TokenResult(this);
        }
    }
}
