package chargeresult;

import java.io.Serializable;

/** What the completion of a point-charge step shows. */
public class ChargeResultParams implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean fromPointCharge;
    public int chargeAmount;
    public long balance;
    public int usedPoints;
    public String chargeDate;
    public int pointBalance;
    public int limitAmount;
    public String message;
    public String chargeId;
    /** The card (Edy number and IDm). */
    public String edyNo;
    public String idm;
}
