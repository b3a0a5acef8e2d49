package entity;

import java.io.Serializable;

/** The card a point charge goes to, as the chip was last read. */
public class CardInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Edy number; blank when the charge goes to no card. */
    public String edyNo;
    /** The card's IDm (hex), sent in the request headers with the Edy number. */
    public String areaCode;
    /** Balance on the card, in yen. */
    public long balance;
    /** The most the card takes in one charge. */
    public long cardChargeLimit;
    /** The most the card may hold. */
    public long balanceLimit;
    /** The card's trade counter (execution id) as read. */
    public int chargeCount;
}
