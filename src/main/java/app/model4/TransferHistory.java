/*
 * Serializable holder of one transfer record: a fixed title, header record, count, account detail
 * and state flags, with named getters for two flags.
 */
package app.model4;

import java.io.Serializable;

import app.model2.ExtendedRecord;
import payment.model.AccountInfo;

public final class TransferHistory implements Serializable {
    public TransferHistory.TransferRecord record;

    public static final class TransferRecord implements Serializable {
        /**
         * Starts true, unlike the other flags, so a new record counts as visible until it is
         * turned off.
         */
        public boolean visible = true;
        public ExtendedRecord header;
        public int count;
        public final String title;

        public boolean cancelable;
        public boolean confirmed;
        public boolean finished;
        public boolean hidden;
        public AccountInfo detail;

        public TransferRecord(String title) {
            this.title = title;
        }

        /** Name the bank charge reads visible by. */
        public boolean isVisible() {
            return visible;
        }

        /** Name the bank charge reads hidden by. */
        public boolean isHidden() {
            return hidden;
        }
    }
}
