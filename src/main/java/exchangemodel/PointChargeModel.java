package exchangemodel;

import java.io.Serializable;

import chargeresult.ChargeResult;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean;
import point.linkage.ActivePointStatus;

/** State of the point charge's explanation (PointChargeExplain), saved under "SAVED_KEY_MODEL". */
public class PointChargeModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public Params params;
    /** The card's point programme as last checked. */
    public ActivePointStatus state;
    /** The member's ID and password the link is made with. */
    public String loginId;
    public String loginCredential;
    /** The last link's result, kept while its card is read again. */
    public ChargeResult chargeResult;

    /** What opens the explanation ("TRANSITION_PARAMETER"). */
    public static class Params implements Serializable {
        private static final long serialVersionUID = 1L;

        /** The explanation only (opened from the point charge itself): no login button. */
        public boolean hideLoginButton;
        /** A member already signed in (its ID, password and access token); null to pick or type one. */
        public String loginId;
        public String loginCredential;
        public String accessToken;
        /** The card: its Edy number, IDm and kind. */
        public String cardId;
        public String idm;
        public CardGetDeviceCardInfoResultBean.EdyNoType cardType;
        /** The card is linked to the member's online account. */
        public boolean rakutenLinked;
    }
}
