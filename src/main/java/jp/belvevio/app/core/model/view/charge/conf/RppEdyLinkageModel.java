package jp.belvevio.app.core.model.view.charge.conf;

import java.io.Serializable;

import app.model2.BaseRecord;

/**
 * State of the online-account link screen of the bank charge set-up (ChargeConfigRppEdyLinkage), kept
 * in its saved state: the parameter it was opened with, the member ID and password typed in and the
 * auth token the online service gave for the link.
 */
public class RppEdyLinkageModel implements Serializable {

    public TransitionParameter transitionParameter;

    public String rakutenId;

    public String password;

    public String authToken;

    /**
     * What the screen is opened with (the "TRANSITION_PARAMETER" extra): the card (label = Edy number,
     * name = IDm, count = request code), the member ID to offer (null for none), whether the card is
     * linked to an online account already (it is unlinked first) and whether the set-up came from the
     * online account's screens.
     */
    public static class TransitionParameter extends BaseRecord {

        public String rakutenId;

        public boolean linked;

        public boolean fromRpp;
    }
}
