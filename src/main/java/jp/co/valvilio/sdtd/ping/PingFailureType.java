/*
 * Five failure categories, three of them deprecated; the order of declaration fixes each ordinal.
 */
package jp.co.valvilio.sdtd.ping;

public enum PingFailureType {
    NETWORK_ERROR,
    MALFORMED_RESPONSE,
    @Deprecated
    MALFORMED_DATA,
    @Deprecated
    INVALID_SIGNATURE,
    @Deprecated
    SYSTEM_ERROR;

    private PingFailureType() {
    }
}
