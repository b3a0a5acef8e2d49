package app.auth.request;

import r10.one.auth.ClientAssertionProvider;

/**
 * Both fields are mutable and null until assigned.
 */
public final class ClientCredentials {

    public String clientId;

    public ClientAssertionProvider assertionProvider;

    /** The member ID the sign-in page is opened for, or null. */
    public String loginHint;
}
