package migration;

import java.io.Serializable;

/**
 * What the over-limit error screen shows when the held value would take the chip over its limit:
 * the balance, the held amount and the date (year, month, day) until which it stays held.
 */
public final class AmountOverModel {

    public static class Params implements Serializable {
        public long balance;
        public long receiptAmount;
        public String year;
        public String month;
        public String day;
        public int requestCode;
    }
}
