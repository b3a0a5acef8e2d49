package base.client.core.android.view.charge.config.password;

import java.io.Serializable;

import app.model2.BaseRecord;

/**
 * State of the phone card's member-password screen of the older member-ID charge setting
 * (ChargeConfigRakutenPasswordInput): its launch parameters, the password typed and the member's token of
 * the sign-in with it (kept in the saved state).
 */
public class RakutenPasswordInputModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The card (label = Edy number, name = IDm), the member whose password is asked, whether the card
     * starts in its first-charge lock and the auto-charge amounts set with the charge method.
     */
    public static class Parameter extends BaseRecord {
        private static final long serialVersionUID = 1L;

        public String rakutenId;

        public boolean requiresInitLock;

        public int autoChargeThreshold;

        public int autoChargeAmount;

        public int autoChargeCondition;
    }

    public Parameter parameter;

    public String password;

    public String accessToken;

    public String tokenSecret;

    public short keyVersion;
}
