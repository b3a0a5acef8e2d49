/*
 * Converts the integer apply_status of the response into an ApplyStatus: the setter passes it to
 * getEnum. The field starts at NONE, so a response without the key still reads as NONE.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

public class IsExistsAppliedMyNumberInfoResultBean extends ApiResponse {
    private ApplyStatus applyStatus = ApplyStatus.NONE;

    public ApplyStatus getApplyStatus() {
        return applyStatus;
    }

    @JSONHint(name = "apply_status")
    public void setApplyStatus(int status) {
        this.applyStatus = ApplyStatus.getEnum(status);
    }

    public enum ApplyStatus {
        NOT_APPLIED(1),
        APPLIED(2),
        STOPPED(3),
        NONE(0);

        private final int value;

        ApplyStatus(int value) {
            this.value = value;
        }

        /**
         * Scans the constants in declaration order. Any unmatched code, for example 5 or -1,
         * returns NONE, the same constant that an input of 0 matches.
         */
        public static ApplyStatus getEnum(int status) {
            ApplyStatus[] values = ApplyStatus.values();
            for (ApplyStatus status2 : values) {
                if (status2.value != status) {
                    continue;
                }
                else {
                    return status2;
                }
            }
            return NONE;
        }
    }
}
