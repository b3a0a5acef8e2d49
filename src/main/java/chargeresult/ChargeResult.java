package chargeresult;

import java.io.Serializable;

/** What a point-programme link for the point charge gave: the card and the service's messages. */
public class ChargeResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public String edyNo;
    public int chargeAmount;
    public long balance;
    public int usedPoints;
    public String chargeDate;
    public int pointBalance;
    public int limitAmount;
    /** The service's message on the link. */
    public String message;
    public String chargeId;
}
