/*
 * Result codes exchanged with the FSS TCAP layer, each tied to a fixed int id.
 */
package app.nfc2;

public enum FssTcapResult {
    TCAP_OK(0),
    TCAP_FAILED(1),
    TCAP_INVALID_PARAMETER(2),
    TCAP_HTTP_TIMEOUT(3),
    TCAP_HTTP_ERROR(4),
    TCAP_TCAP_ERROR_CLIENT(5),
    TCAP_TCAP_ERROR_SERVER(6),
    TCAP_CANCEL(7),
    TCAP_OUT_OF_MEMORY(8),
    TCAP_TLAM_ERROR(9),
    EDY_ERR_CARD_OPEN(10),
    EDY_ERR_CARD_EDY_NO(11);
    private final int id;

    FssTcapResult(int id) {
        this.id = id;
    }

    /**
     * Linear search over values; an unknown id such as 99 maps to TCAP_FAILED rather than null.
     */
    public static FssTcapResult getEnum(int id) {
        for(FssTcapResult item: FssTcapResult.values()) {
            if(item.id == id) return item;
        }
        return TCAP_FAILED;
    }

    public int getId() {
        return id;
    }
}
