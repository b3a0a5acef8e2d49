/*
 * Maps raw history log codes to named types; parseHistoryLogType scans for an exact match, so 0x20
 * gives PAY, while 3 or 0x80 gives UNKNOWN because CORRUPTION is -128.
 */
package felica.model;

public enum HistoryLogType {

    INVALID(0x00),
    CLOSED(0x01),
    CHARGE(0x02),
    GIFT(0x04),
    RECOVERY(0x08),
    CANCEL(0x10),
    PAY(0x20),
    CORRUPTION(-0x80),
    /**
     * This is Long.MIN_VALUE, so parsing that value also yields UNKNOWN.
     */
    UNKNOWN(0x8000000000000000l);

    public static HistoryLogType parseHistoryLogType(long logType) {

        for (HistoryLogType item : HistoryLogType.values()) {
            if (logType == item.getDefineValue())
                return item;
        }
        return UNKNOWN;
    }

    private final long mDefineValue;

    HistoryLogType(final long defineValue) {

        this.mDefineValue = defineValue;
    }

    public long getDefineValue() {
        return mDefineValue;
    }
}
