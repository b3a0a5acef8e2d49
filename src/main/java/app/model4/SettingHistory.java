/*
 * Serializable holder of one setting record: type, key and value, the card's header record, a
 * request code, charge limit and amount, and the card's name and number.
 */
package app.model4;

import java.io.Serializable;

import app.model2.ExtendedRecord;

public final class SettingHistory implements Serializable {
    public SettingRecord record;

    public static final class SettingRecord implements Serializable {
        public int type;

        public String key;
        public String value;
        public ExtendedRecord header;
        public int requestCode;
        public int chargeLimit;
        public int chargeAmount;
        public String cardName;
        public String cardNumber;
    }
}
