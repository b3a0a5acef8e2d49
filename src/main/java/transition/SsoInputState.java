package transition;

import java.io.Serializable;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import param.TransitionParameterBase;

/**
 * State of the member ID input (sign-in) screen: the parameter it was opened with and, once the
 * member signed in, the member ID, password and access token of the sign-in.
 */
public class SsoInputState implements Serializable {
    private static final long serialVersionUID = 1L;

    public TransitionParameter transitionParameter;
    public String loginId;
    public String password;
    public String accessToken;

    public static class TransitionParameter extends TransitionParameterBase {
        private static final long serialVersionUID = 1L;
    }

    /** A charge from the top page: the card's charge methods and whether the charge goes on at once. */
    public static class ChargeParameter extends TransitionParameter {
        private static final long serialVersionUID = 1L;
        public ChargeGetChargeMethodResultBean chargeMethodResult;
        public boolean chargeFlag;
    }

    /** The charge-setting screens: the card's charge information when already read. */
    public static class ChargeSettingParameter extends TransitionParameter {
        private static final long serialVersionUID = 1L;
        public ChargeGetChargeMethodResultBean chargeSettingInfo;
    }

    /** The auto-charge setting: the card's charge methods and whether the setting goes on at once. */
    public static class AutoChargeSettingParameter extends TransitionParameter {
        private static final long serialVersionUID = 1L;
        public ChargeGetChargeMethodResultBean chargeMethodResult;
        public boolean chargeFlag;
    }
}
