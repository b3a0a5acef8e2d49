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

        // Names the up/down screens read these fields by (RppLoginHelper fills the entry: the card's
        // record through ExtendedRecord.copyExtendedFrom, then the online show result).
        /** Card balance (ExtendedRecord.priority, taken from the card's record index). */
        public long getFelicaBalance() { return priority; }
        /** Card balance before a move, as the move request sends it. */
        public long getBalance() { return priority; }
        /** Online balance (startTime2). */
        public long getOnlineBalance() { return startTime2; }
        public long getMaxDownAmount() { return firstValue; }
        public long getMaxUpAmount() { return endTime2; }
        public long getMinDownAmount() { return thirdValue; }
        public long getMinUpAmount() { return secondValue; }
        /** The card's IDm (NamedRecord.name, see BaseRecord.getIdm), as the move request takes it. */
        public String getCardNo() { return name; }
    }
}
