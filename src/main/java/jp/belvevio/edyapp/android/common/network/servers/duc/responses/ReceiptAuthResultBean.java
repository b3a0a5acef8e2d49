/*
 * Holds the receipt authentication response: JSONIC maps the auth_token, limit_day, receipt_amount
 * and receipt_id keys onto four fields through the annotated setters, and the getters return them
 * as received.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * レシート認証レスポンスボディクラスです。
 */
public class ReceiptAuthResultBean extends ApiResponse {

    /** 認証用トークン。 */
    private String authToken;

    /** 認証用トークン期限（日） */
    private String limitDay;

    /**
     * レシート取引金額（円）
     */
    private int receiptAmount;

    /**
     * レシートID
     */
    private String receiptId;

    public String getAuthToken() {
        return authToken;
    }

    /**
     * The limit is kept as the string received and is not parsed into a number here.
     */
    public String getLimitDay() {
        return limitDay;
    }

    /**
     * Returns 0 until setReceiptAmount has been called, since an int field starts at zero.
     */
    public int getReceiptAmount() {
        return receiptAmount;
    }

    /**
     * Null until the receipt_id setter has run, like the other string getters here.
     */
    public String getReceiptId() {
        return receiptId;
    }

    @JSONHint(name = "auth_token")
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    @JSONHint(name = "limit_day")
    public void setLimitDay(String limitDay) {
        this.limitDay = limitDay;
    }

    @JSONHint(name = "receipt_amount")
    public void setReceiptAmount(int receiptAmount) {
        this.receiptAmount = receiptAmount;
    }

    @JSONHint(name = "receipt_id")
    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }
}
