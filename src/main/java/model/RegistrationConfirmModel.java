package model;

import java.io.Serializable;

import registration2.RegistrationForm;

/**
 * State of the member-information confirmation screen (UserInformationRegistrationConfirm).
 */
public final class RegistrationConfirmModel implements Serializable {

    /** The entered information and the card (TRANSITION_PARAMETER). */
    public static final class RegistrationConfirmData implements Serializable {
        /** The card's Edy number. */
        public String primaryCode;
        /** The card's IDm. */
        public String secondaryCode;
        /** Shown only, not to be sent. */
        public boolean readOnly;
        public RegistrationForm form;
        public int requestCode;
    }

    /** A credit card entered with the information (TRANSITION_OPTIONAL_PARAMETER_CREDIT). */
    public static final class CreditParams implements Serializable {
        public String value;
    }

    /** A change of registered information: the member-service auth token (TRANSITION_OPTIONAL_PARAMETER_MODIFY). */
    public static final class ModifyParams implements Serializable {
        public String value;
    }

    public RegistrationConfirmData data;
    public CreditParams credit;
    public ModifyParams modify;
}
