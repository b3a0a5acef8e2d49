/*
 * Holds the response to a cash deposit registration. JSONIC sets the only field, the receipt
 * number, from "receipt_no".
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * キャッシュ入金登録APIのレスポンスを格納するクラス。
 */
public class ExchangeRcashPaymentRegistResultBean extends ApiResponse {

    /**
     * Null when "receipt_no" is missing. It is kept as a String, so leading zeros survive.
     */
    private String receiptNo;

    /**
     * 受付番号を取得した場合に呼び出されます。
     *
     * @param receiptNo 受付番号
     */
    @JSONHint(name = "receipt_no")
    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    /**
     * 受付番号を取得するメソッド。
     *
     * @return 受付番号
     */
    public String getReceiptNo() {
        return receiptNo;
    }
}
