/*
 * Lists server error IDs for issuing and issue deletion, each flagged by whether it belongs to
 * issuing. The static lookups test a code against these IDs.
 */
package app.auth;

public enum IssueErrorCode {
    // Issuing
    NOT_ISSUED_SERVER("15205003001", true),
    STILL_ISSUING_SERVER("15205003002", true),

    // Issue deleting
    START_DELETING_SERVER("15205003003", false);

    private final String errorId;
    private final boolean isIssuing;

    IssueErrorCode(String errorId, boolean isIssuing) {
        this.errorId = errorId;
        this.isIssuing = isIssuing;
    }

    public String getErrorId() {
        return errorId;
    }

    /**
     * Returns true when errorId matches the ID of any constant, issuing ones included; a null
     * argument gives false.
     */
    public static boolean isIssueDeleteError(String errorId) {
        for (IssueErrorCode e : IssueErrorCode.values()) {
            if (e.errorId.equals(errorId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param code errorCode
     */
    public static boolean isIssuingError(String code) {
        // Returns the matched constant's flag, so both unknown codes and the deleting code yield
        // false.
        for (IssueErrorCode e: IssueErrorCode.values()) {
            if (e.errorId.equals(code)) {
                return e.isIssuing;
            }
        }
        return false;
    }
}
