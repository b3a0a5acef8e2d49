package chargeerror;

import java.io.Serializable;

/** An error of a point-charge step: its code (-1: the card's balance could not be known) and the card. */
public class ChargeErrorInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public final int errorCode;
    public final String cardNo;
    public final String cardIdm;

    public ChargeErrorInfo(int errorCode, String cardNo, String cardIdm) {
        this.errorCode = errorCode;
        this.cardNo = cardNo;
        this.cardIdm = cardIdm;
    }
}
