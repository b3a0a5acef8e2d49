package registration;

import java.io.Serializable;

import registration2.RegistrationForm;

/**
 * What the member-information input screen (UserInformationRegistrationInput) works on: the
 * parameters it was opened with, the typed passwords, the birth date it was opened with and
 * whether the member is a minor.
 */
public final class RegistrationParams implements Serializable {

    /** The card and the member's service state (TRANSITION_PARAMETER). */
    public static final class RegistrationInput implements Serializable {
        /** The card's Edy number. */
        public String primaryCode;
        /** The card's IDm. */
        public String secondaryCode;
        /** The service's current date, yyyy/MM/dd: the latest birth date offered and the minor check's reference. */
        public String birthDate;
        /** The member's mail address was already verified. */
        public boolean mailChecked;
        public int requestCode;
    }

    /** The member's current information and the member-service auth token (TRANSITION_OPTIONAL_PARAMETER). */
    public static final class RegistrationOptionalInput implements Serializable {
        public RegistrationForm form;
        public String value;
    }

    public RegistrationInput input;
    public RegistrationOptionalInput optionalInput;
    public String password;
    public String passwordConfirm;
    public boolean minor;
    public String birthYearOriginal;
    public String birthMonthOriginal;
    public String birthDayOriginal;
}
