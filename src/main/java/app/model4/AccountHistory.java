package app.model4;

import java.io.Serializable;

import app.model2.ExtendedRecord;
import payment.model.ResultLevel;

public final class AccountHistory implements Serializable {
    public AccountRecord record;

    /**
     * Flags start false, level starts zero, and text fields start null until set.
     */
    public static class AccountRecord implements Serializable {
        public ExtendedRecord header;
        public boolean active;
        public String name;
        public int level;
        public String phone;
        public String email;
        public String address;
        public boolean locked;
        public boolean linked;
        public boolean verified;
        public ResultLevel resultLevel;
        /** 3-D Secure is used for this account; then no password is asked. */
        public boolean use3ds;
        public int limit;
        public String description;
        /** Largest amount the card may charge, passed on to the 3-D Secure step. */
        public int option;
        /** The beginner limit was lowered; the warning is shown on entry. */
        public boolean notice;
        public boolean chargeMethodRegistered;
        public boolean needsChargeMethodSet;
        public int chargeLimit;
        public int chargeAmount;
    }

    /**
     * accountId starts null and status starts zero until assigned.
     */
    public String accountId;

    public int status;

    /** Amount kept across the 3-D Secure round trip (see CreditCardCharge.onAuthError). */
    public int chargeAmount;
    /** Token from the member-service sign-in, reused for the 3-D Secure verify. */
    public String authToken;

}
