package model;

import java.io.Serializable;

/**
 * What the initial setting's member password check before a receipt
 * (RppMobileChangeRakutenIdAuth4InitSet) keeps (saved whole on re-creation): the parameter it was
 * opened with and the password typed.
 */
public class PasswordAuthModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public TransitionParameter transitionParameter;
    public String password;

    /**
     * The card (IDm, Edy number), the member, what the receipt moves (requestType = the amount asked,
     * requestOption = the member's sign-in cookie sent with the move), the chip's limits, and what the
     * result screen is told (link type, service setting, where the flow came from).
     */
    public static class TransitionParameter implements Serializable {
        private static final long serialVersionUID = 1L;

        public String idm;
        public String cardNo;
        public String memberId;
        public String serviceCode;
        public long requestType;
        public String requestOption;
        public long chargeMaximum;
        public long maximum;
        public String linkType;
        public ServiceSetting serviceSetting;
        public String transitionSource;
    }

    /** The member's setting of the service, handed to the result screen. */
    public static class ServiceSetting implements Serializable {
        private static final long serialVersionUID = 1L;

        public String settingValue;
    }
}
