package model;

import java.io.Serializable;

/**
 * State of the member-information completion screen (UserInformationRegistrationComplete).
 */
public final class RegistrationCompleteModel implements Serializable {

    public static final class RegistrationCompleteData implements Serializable {
        /** The service's notice after the change; empty hides the message area. */
        public String message;
        public int requestCode;
    }

    public RegistrationCompleteData data;
}
