/*
 * Converts the response's result string into a RspCompareResult. setResult hands the raw value to
 * getByValue, which scans the constants and keeps the first match.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

public class CompareRspPointAccountResultBean extends ApiResponse {
    private RspCompareResult result;

    public RspCompareResult getResult() {
        return result;
    }

    @JSONHint(name = "result")
    public void setResult(String value) {
        this.result = RspCompareResult.getByValue(value);
    }

    public enum RspCompareResult {
        NOT_RSP("0"),
        RSP_SAME("1"),
        RSP_NOT_SAME("2"),
        UNKNOWN("unknown");

        public final String value;

        RspCompareResult(String value) {
            this.value = value;
        }

        /**
         * The comparison is result.value.equals(value), so a null or unmatched input such as "3"
         * falls through to UNKNOWN. The input "unknown" also maps to UNKNOWN, through that
         * constant's own value.
         */
        public static RspCompareResult getByValue(String value) {
            RspCompareResult[] values = RspCompareResult.values();
            for (RspCompareResult result : values) {
                if (!result.value.equals(value)) {
                    continue;
                }
                return result;
            }
            return UNKNOWN;
        }
    }
}
