package migration;

import java.io.Serializable;

/**
 * What the over-limit error screen shows when the held value would take the chip over its limit:
 * the balance, the held amount and the date (year, month, day) until which it stays held.
 */
public final class AmountOverModel {

    /** The over-limit screen's parameter (it reads a ResultState.ResultDetail): the request code as count. */
    public static app.charge.state.ResultState.ResultDetail toResultDetail(Params params) {
        app.charge.state.ResultState.ResultDetail detail = new app.charge.state.ResultState.ResultDetail();
        detail.count = params.requestCode;
        return detail;
    }

    public static class Params implements Serializable {
        public long balance;
        public long receiptAmount;
        public String year;
        public String month;
        public String day;
        public int requestCode;
    }
}
