/*
 * Ping outcome constants that parse derives from an HTTP status code.
 */
package jp.co.valvilio.sdtd.ping;

public enum PingStatusCode {
    ACCESS_GRANTED,
    APPLICATION_TOO_OLD,
    CUSTOM_PROMPT,
    ACCESS_DENIED,
    SERVERS_DOWN,
    UNDER_MAINTENANCE,
    SERVERS_OVERLOADED,
    SERVICE_CLOSED,
    SERVICE_LEVEL,
    UNKNOWN;

    private PingStatusCode() {
    }

    /**
     * Only the nine listed codes map to specific constants. For example, 200 gives ACCESS_GRANTED
     * and 503 gives UNDER_MAINTENANCE, while any other code, such as 201 or 500, returns UNKNOWN.
     */
    public static PingStatusCode parse(int httpStatusCode) {
        switch(httpStatusCode) {
            case 200:
                return ACCESS_GRANTED;
            case 203:
                return SERVICE_LEVEL;
            case 303:
                return CUSTOM_PROMPT;
            case 307:
                return SERVERS_OVERLOADED;
            case 403:
                return ACCESS_DENIED;
            case 408:
                return SERVERS_DOWN;
            case 409:
                return APPLICATION_TOO_OLD;
            case 410:
                return SERVICE_CLOSED;
            case 503:
                return UNDER_MAINTENANCE;
            default:
                return UNKNOWN;
        }
    }
}
