package model;

import java.io.Serializable;

import registration2.RegistrationForm;
import registration2.TextHolder;

/**
 * State of the member-information selection screen (SelectUserInformation): the card and the
 * member information read after the password was checked.
 */
public final class UserInformationModel implements Serializable {

    public static final class UserInformationData implements Serializable {
        /** The card's IDm. */
        public String accountId;
        /** The card's Edy number. */
        public String memberNo;
        /** Issue date and expiry month of the card (member-service condition check). */
        public long timestamp;
        public byte flag;
        /** The member's login id. */
        public String loginId;
        /** The registered member information (null when the member has none). */
        public RegistrationForm memberInfo;
        /** The registered credit card number (masked), or null text. */
        public TextHolder creditInfo;
        /** Auth token of the member-service sign-in, sent with later member-service requests. */
        public String authKey;
        public int requestCode;
    }

    public UserInformationData data;
}
