package point.model;

import app.model2.NamedRecord;

import payment.model.PointInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A Serializable wrapper around one PointHistoryInfo. That record is a NamedRecord with a title, a
 * subtitle, a PointInfo status, start and end date strings, and a list of PointEntry items.
 */
public final class PointHistoryHolder implements Serializable {
    public PointHistoryInfo detail;

    public static final class PointHistoryInfo extends NamedRecord {
        public String title;
        public String subtitle;
        public PointInfo status;
        public String startDate;
        public String endDate;
        public List<PointEntry> entries;
    }
}
