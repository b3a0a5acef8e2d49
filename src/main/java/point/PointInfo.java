package point;

import java.io.Serializable;

import limit.LimitationType;

/** The member's points for a point charge and how the charge is confirmed. */
public class PointInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The charge is confirmed by the member's sign-in (member ID and password, or the device's lock). */
    public boolean rakutenAuthRequired;
    /** The password is asked even where the device's lock was chosen. */
    public boolean forcePassword;
    /** The most points one charge may use. */
    public long onceLimit;
    /** The points the member can use now. */
    public long periodLimit;
    /** The fewest points a charge may use. */
    public long minChargePoint;
    public LimitationType limitationType = LimitationType.NONE;
    /** The member ID shown on the screen. */
    public String rakutenId;
    /** The member's account at the service. */
    public String accountId;
    public String accountStatus;
    /** The member's ID token of the sign-in that linked the card (sent with a charge that asks no password). */
    public String accountData;
}
