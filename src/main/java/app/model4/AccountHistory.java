package app.model4;

import java.io.Serializable;

import app.model2.ExtendedRecord;
import payment.model.ResultLevel;

public final class AccountHistory implements Serializable {
    public AccountRecord record;

    /**
     * Flags start false, level starts zero, and text fields start null until set.
     */
    public static final class AccountRecord implements Serializable {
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
    }

    /**
     * accountId starts null and status starts zero until assigned.
     */
    public String accountId;

    public int status;

}
