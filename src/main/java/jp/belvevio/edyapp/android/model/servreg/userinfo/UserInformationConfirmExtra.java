package jp.belvevio.edyapp.android.model.servreg.userinfo;

import java.io.Serializable;

import jp.belvevio.edyapp.android.logic.creditcard.model.CreditCardInfo;

/** The credit card checked on the input screen and the token of that check, carried to the confirmation. */
public class UserInformationConfirmExtra implements Serializable {
    private static final long serialVersionUID = 1L;

    public CreditCardInfo creditCardInfo;
    public String creditAuthToken;
}
