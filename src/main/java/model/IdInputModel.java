package model;

import java.io.Serializable;

import app.charge.ErrorHandler;
import point.linkage.ActivePointStatus;

/** State of the point charge's member login (PointChargeRakutenIdInput), saved under "SAVED_KEY_MODEL". */
public class IdInputModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public Parameter parameter;
    /** The signed-in member's ID token and session token (set when the sign-in returns). */
    public String accessToken;
    public String refreshToken;

    /** What opens the login ("TRANSITION_PARAMETER"); its result goes back under requestCode. */
    public static class Parameter implements Serializable {
        private static final long serialVersionUID = 1L;

        public int requestCode;
        /** The card's kind (EdyNoType name) and number the points are linked for. */
        public String cardType;
        public String cardNumber;
        public String idm;
        /** The card's point programme before the link. */
        public ActivePointStatus state;
        /** How a refused link is shown (null: as the service's error asks). */
        public ErrorHandler.ErrorAction errorAction;
    }
}
