package jp.belvevio.app.core.model.view.charge.conf;

import java.io.Serializable;

import app.model2.BaseRecord;

/**
 * State of the member choice of the online-account link (ChargeConfigRppEdyLinkageRakutenIdSelect), kept in
 * its saved state: the parameter it was opened with and the auth token the online service gave for the link.
 */
public class RppEdyLinkageRakutenIdSelectModel implements Serializable {

    public TransitionParameter transitionParameter;

    public String authToken;

    /**
     * What the screen is opened with (the "TRANSITION_PARAMETER" extra): the card (label = Edy number,
     * name = IDm, count = request code), the member's name shown on the screen and the member ID and
     * password its login button links the card with.
     */
    public static class TransitionParameter extends BaseRecord {

        public String userName;

        public String loginId;

        public String loginPassword;
    }
}
