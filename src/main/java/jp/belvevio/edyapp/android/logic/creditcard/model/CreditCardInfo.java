package jp.belvevio.edyapp.android.logic.creditcard.model;

import java.io.Serializable;

/**
 * A credit card as the member typed it on the registration screens: the number and the expiry
 * month and year as the spinners show them (two digits each).
 */
public class CreditCardInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String cardNo;
    public String month;
    public String year;
}
