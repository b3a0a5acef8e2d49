package jp.belvevio.edyapp.android.model.servreg.userinfo;

import java.io.Serializable;

import registration2.RegistrationForm;

/**
 * How the member-information confirmation screen is opened from the credit-card input screen: for
 * which Edy card (userId = IDm, memberId = Edy number), the member information to confirm, and the
 * auto-charge choice of the registration with its amounts.
 */
public class UserInformationConfirmParams implements Serializable {
    private static final long serialVersionUID = 1L;

    public String memberId;
    private String userId;
    public boolean registration;
    public boolean editMode;
    public boolean chargeFlag;
    public boolean autoCharge;
    public boolean confirmed;
    public String currentDate;
    public RegistrationForm userInformation;
    public boolean autoChargeSetting;
    public int thresholdAmount;
    public int chargeAmount;
    public int dailyLimit;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
