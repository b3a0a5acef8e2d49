package result;

import java.io.Serializable;

/** The card linked to the member's points for the point charge: the member, its tokens and points. */
public class LinkageResult implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The member's ID token and session token. */
    public String accessToken;
    public String refreshToken;
    /** The member's user name. */
    public String memberId;
    /** When the ID token ends (seconds since the epoch; 0 when unknown). */
    public long expiresAt;
    /** The member's usable points, and the time-limited ones among them. */
    public int pointBalance;
    public int pointLimit;
    /** When the link was made (milliseconds since the epoch). */
    public long linkedAt;
    public String cardNumber;
}
