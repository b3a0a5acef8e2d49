/*
 * Holds the cash recovery response. JSONIC passes "cash_state" as a string to setCashState, which
 * parses it and maps it to the CashState enum. "message" is stored as it is. One error-code
 * constant is declared for the cancelled-membership case.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * キャッシュ回復APIのレスポンスを格納するクラス。
 */
public class ExchangeRcashRcashRecoveryResultBean extends ApiResponse {

    //
    // エラーコード
    //
    public static final String RCASH_RECOVERY_ERROR_CANCEL_MEMBERSHIP = "14200012002";

    /**
     * Maps the integer sent in "cash_state" to a named state.
     */
    public enum CashState {
        NO_RECOVERY(0),                    // 回復待ち金額なし
        CASH_GRANTED_IN_RECOVERY(1);    // 回復申込中

        /**
         * The wire value that getCashState matches against.
         */
        public final int cashState;

        CashState(int cashState) {
            this.cashState = cashState;
        }

        /**
         * Scans values() in declaration order and returns the first match. For example, 1 returns
         * CASH_GRANTED_IN_RECOVERY, and any value other than 0 or 1 throws
         * IllegalArgumentException.
         */
        public static CashState getCashState(int cashState) {
            for (CashState val : values()) {
                if (val.cashState == cashState) {
                    return val;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * Stays null when "cash_state" is absent from the response.
     */
    private CashState cashState;
    private String message;

    public CashState getCashState() {
        return cashState;
    }

    public String getMessage() {
        return message;
    }

    /**
     * 回復状況を取得した場合に呼び出されます。
     *
     * @param cashState 回復状況
     */
    @JSONHint(name = "cash_state")
    public void setCashState(String cashState) {
        // Integer.parseInt throws NumberFormatException for null or non-numeric text, and the
        // lookup throws IllegalArgumentException for an unknown number. Either exception
        // propagates out of the decoder. For example, "0" maps to NO_RECOVERY and "2" throws.
        this.cashState = CashState.getCashState(Integer.parseInt(cashState));
    }

    /**
     * メッセージを取得した場合に呼び出されます
     *
     * @param message メッセージ
     */
    @JSONHint(name = "message")
    public void setMessage(String message) {
        this.message = message;
    }
}
