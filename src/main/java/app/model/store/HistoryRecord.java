package app.model.store;

import app.model2.ExtendedRecord;

import java.io.Serializable;

public final class HistoryRecord implements Serializable {
    public HistoryEntry entry;

    /**
     * A title, two time values and three long values. All numbers default to zero.
     */
    public static final class HistoryEntry extends ExtendedRecord {
        public String title;
        public long startTime2;
        public long endTime2;
        public long firstValue;
        public long secondValue;
        public long thirdValue;
    }
}
