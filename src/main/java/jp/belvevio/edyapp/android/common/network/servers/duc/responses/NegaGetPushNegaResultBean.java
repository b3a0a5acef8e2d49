/*
 * Turns the push_nega_status string of a response into a PushNegaStatus constant by matching each
 * constant's code, falling back to UNKNOWN.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

public class NegaGetPushNegaResultBean extends ApiResponse {

    public enum PushNegaStatus {
        UNKNOWN(""),
        NOT_REQUESTED("0"),
        APPLYING("1"),
        USAGE_SUSPENDED("2"),
        COMPENSATION_COMPLETED("3");

        public final String value;

        private PushNegaStatus(String value) {
            this.value = value;
        }

        /**
         * Scans values() in order. null or an unlisted code such as "9" gives UNKNOWN, and ""
         * matches UNKNOWN itself; for example, "2" returns USAGE_SUSPENDED.
         */
        public static PushNegaStatus getPushNegaStatus(String value) {
            for (PushNegaStatus e : values()) {
                if (e.value.equals(value)) {
                    return e;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Starts at UNKNOWN, and the lookup never yields null, so the getter never returns null even
     * when the key is absent.
     */
    private PushNegaStatus pushNegaStatus = PushNegaStatus.UNKNOWN;

    public PushNegaStatus getPushNegaStatus() {
        return pushNegaStatus;
    }

    @JSONHint(name = "push_nega_status")
    public void setPushNegaStatus(String pushNegaStatus) {
        this.pushNegaStatus = PushNegaStatus.getPushNegaStatus(pushNegaStatus);
    }
}
