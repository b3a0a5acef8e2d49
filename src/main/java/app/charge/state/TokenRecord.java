/*
 * Immutable serializable bundle of token data: client ID, access token, issue and expiry times,
 * note, scope, retry count and a charge limit, each final and set once by the constructor.
 */
package app.charge.state;

import java.io.Serializable;

import payment.model.ChargeLimit;

public final class TokenRecord implements Serializable {
    public final String      clientId;
    public final String      accessToken;
    public final long        issuedAt;
    public final String      note;
    public final String      scope;
    public final long        expiresAt;
    public final int         retryCount;
    /**
     * Java serialization of the record needs options to be Serializable or null, else writing
     * throws NotSerializableException.
     */
    public final ChargeLimit options;
    
    /**
     * Assigns each argument to the same-named field with no validation; times are stored in
     * whatever unit callers pass.
     */
    public TokenRecord(String clientId,
                       String accessToken,
                       long issuedAt,
                       String note,
                       String scope,
                       long expiresAt,
                       int retryCount,
                       ChargeLimit options) {
        this.clientId = clientId;
        this.accessToken = accessToken;
        this.issuedAt = issuedAt;
        // the passed note is kept as given
        this.note = note;
        this.scope = scope;
        this.expiresAt = expiresAt;
        this.retryCount = retryCount;
        this.options = options;
    }
}
