package ae;

import java.io.Serializable;
import java.util.ArrayList;

import app.model2.BaseRecord;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import payment.model.ChargeSetting;

/**
 * State of the phone card's card confirmation of the older member-ID charge setting (osaifu
 * ChargeConfigInfoConfirmNew): its launch parameters, the typed security code and the auto-charge choice.
 */
public class ChargeSettingModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The card (label = Edy number, name = IDm), the member (rakutenId, rakutenPassword: the member ID and
     * password the member signed in with), the member's cards (infoList) and the one chosen (selectedIndex),
     * the member's token of that sign-in (accessToken, refreshToken, expiresIn), the charge method set.
     */
    public static class ChargeSettingParams extends BaseRecord {
        private static final long serialVersionUID = 1L;

        public ChargeSetting chargeMethodType;
        public String rakutenId;
        public String rakutenPassword;
        /** The member's name, shown when the member has no card. */
        public String userName;
        public ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> infoList;
        public int selectedIndex;
        public String accessToken;
        public String refreshToken;
        public long expiresIn;
        /** Whether the member types the password again with the auto-charge choice. */
        public boolean rid;
        /** The member ID known before the sign-in (the member-ID choice) and where the screen was opened from. */
        public String storedRakutenId;
        public boolean fromRakutenId;
        public String sessionId;
        public String sessionKey;
        public String authSession;
        public boolean editMode;
    }

    public ChargeSettingParams input1Params;

    public String cvvValue;

    public boolean autoCharge;

    public int autoChargeThreshold;

    public int autoChargeAmount;

    public int autoChargeLimit;
}
