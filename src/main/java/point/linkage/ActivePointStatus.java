/*
 * Point statuses, each stored with a code from "0" to "4". Parsing requires an exact code match.
 * Any other string throws IllegalArgumentException, and so does null, because the codes are
 * compared with equals.
 */
package point.linkage;

public enum ActivePointStatus {
    UNSET("0"),
    SET_RAKUTEN("1"),
    SET_OTHER("2"),
    CHANGING("3"),
    DELETING("4");

    private final String mIdentifier;

    ActivePointStatus(String identifier) {
        mIdentifier = identifier;
    }


    public static ActivePointStatus parseActivePointStatusString(String activePointStatusStr) {
        for (ActivePointStatus status : ActivePointStatus.values()) {
            if (status.mIdentifier.equals(activePointStatusStr)) {
                return status;
            }
        }
        throw new IllegalArgumentException("unknown identifier:" + activePointStatusStr);
    }
}
