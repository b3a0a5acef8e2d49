package request;

import java.io.Serializable;

/**
 * The signed-in member's credentials a member-ID (card token) charge is sent with, kept on the
 * charge screen's model between the sign-in and the charge request: the ID token, the exchange
 * token and the RA cookie.
 */
public class HistoryRequest implements Serializable {

    /** The member's ID token. */
    public String idToken;

    /** The exchange token of the sign-in. */
    public String token;

    /** The RA cookie (artifact) of the sign-in. */
    public String raCookie;
}
