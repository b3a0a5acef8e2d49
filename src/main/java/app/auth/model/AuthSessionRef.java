/*
 * Immutable pair of a ValidationError and a token string, both set once in the constructor and not
 * checked for null.
 */
package app.auth.model;

import app.input.validation.ValidationError;

public final class AuthSessionRef {

    public final ValidationError service;

    public final String token;

    public AuthSessionRef(ValidationError service, String token) {
        this.service = service;
        this.token = token;
    }

}
