/*
 * Classifies server error types. parseServerErrorType matches constant names ignoring case, so
 * "system" gives SYSTEM. Null or unmatched input gives UNKNOWN_TYPE.
 */
package jp.belvevio.edyapp.android.common.network.servers.gateway;

public enum ServerErrorType {
    BUSINESS,
    SYSTEM,
    UNKNOWN_TYPE;

    public static ServerErrorType parseServerErrorType(String errorTypeFromServer) {
        for (ServerErrorType buf : values()) {
            if (buf.name().equalsIgnoreCase(errorTypeFromServer)) {
                return buf;
            }
        }
        return UNKNOWN_TYPE;
    }

}
