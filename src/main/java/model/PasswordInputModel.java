package model;

import java.io.Serializable;

/**
 * State of the member-information password screen (UserInformationPasswordInput): the card it was
 * opened for (ServiceRegistrationSettings fills it from the settings' card).
 */
public final class PasswordInputModel implements Serializable {

    /** What the screen was opened with. */
    public static final class PasswordInputData implements Serializable {
        /** The card's IDm. */
        public String accountId;
        /** The card's Edy number. */
        public String memberNo;
        /** Issue date of the card, sent with the member-service condition check. */
        public long timestamp;
        /** Expiry month of the card, sent with the member-service condition check. */
        public byte flag;
        /** Request code the screen is started with. */
        public int requestCode;
    }

    public PasswordInputData data;
}
