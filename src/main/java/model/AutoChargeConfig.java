package model;

import java.io.Serializable;

import jp.belvevio.edyapp.android.view.charge.ChargeAuthTypeSelectActivity;

/**
 * What the charge-auth selection screen (ChargeAuthTypeSelectActivity) is opened with, as its
 * "model" extra: the auth type selected now and the analytics labels its screen and taps are
 * logged under.
 */
public class AutoChargeConfig implements Serializable {

    /** The auth type that is checked when the screen opens (AUTH_TYPE_NONE: nothing checked). */
    public ChargeAuthTypeSelectActivity.AuthType authType = ChargeAuthTypeSelectActivity.AuthType.AUTH_TYPE_NONE;

    /** The event category of the screen's taps and the name of its first screen view. */
    public String category;

    /** The screen name logged with the dialog's buttons and when the device option is tapped. */
    public String screenLabel;

    /** Action label of a tap on the device (biometric) option. */
    public String deviceActionLabel;

    /** Action label of a tap on the password option. */
    public String passwordActionLabel;

    /** Action label of the OK button. */
    public String okActionLabel;

    /** Action label of closing or cancelling. */
    public String cancelActionLabel;

    /** Action label of keeping the current (device) setting in the dialog. */
    public String defaultActionLabel;
}
