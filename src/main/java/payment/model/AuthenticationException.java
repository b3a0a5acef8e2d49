package payment.model;

/**
 * Sign-in values of a member ID charge that the 3-D Secure request carries on. Never thrown: the
 * charge flow passes it to ThreeDsChargeFlow.startAuth, which copies the three values into the
 * request. A charge without a member ID sign-in passes none, and every value stays null.
 */
public class AuthenticationException extends Exception {

    private static final long serialVersionUID = 1L;

    public String idToken;
    public String raCookie;
    public String rakutenPointRank;

    public AuthenticationException() {
    }

    public AuthenticationException(String idToken, String raCookie, String rakutenPointRank) {
        this.idToken = idToken;
        this.raCookie = raCookie;
        this.rakutenPointRank = rakutenPointRank;
    }
}
