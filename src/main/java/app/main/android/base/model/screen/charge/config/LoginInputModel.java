package app.main.android.base.model.screen.charge.config;

import java.io.Serializable;

import app.model2.BaseRecord;

/**
 * State of the phone card's member-ID and password input of the older member-ID charge setting
 * (osaifu ChargeConfigRakutenIdInput): its launch parameters, the member ID and password typed and, after
 * the member's sign-in at the app's server, the member's token (cardToken: access token, cardLabel: its
 * secret, cardKind: its key version) and the member's card number.
 */
public class LoginInputModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The card (label = Edy number, name = IDm), a member ID to fill in, the request code of the result. */
    public static class Params extends BaseRecord {
        private static final long serialVersionUID = 1L;

        public String presetLoginId;

        public int requestCode;
    }

    public Params params;

    public String loginId;

    public String password;

    public String cardToken;

    public String cardLabel;

    public int cardKind;

    public String creditCardNo;
}
