package app.result;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ServerErrorType;

/**
 * Reads the outcome of a chip session (FSS result) for the screens that report it.
 */
public final class ResultChecker {

    private ResultChecker() {
    }

    /**
     * True when the session failed in the exchange with the chip or card (a system error, or no
     * error type at all), so holding the card again and retrying may succeed; false for a refusal
     * of the service (a business error), which a retry does not change.
     */
    public static boolean isRetryable(FssGetFssResultResultBean result) {
        if (result == null) {
            return true;
        }
        ApiResponse.ErrorInfo errorInfo = result.getErrorInfo();
        if (errorInfo == null) {
            return true;
        }
        return errorInfo.getDucErrorType() != ServerErrorType.BUSINESS;
    }
}
