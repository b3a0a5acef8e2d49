/*
 * Holds the card-information screen refresh response. JSONIC fills each field through the setter
 * bound by its JSONHint key, and the screen reads the values back through the getters. The fields
 * cover service registration, the selected point service and its status text, a gift count, and
 * the auto-charge settings (enabled flag, amount, medium type, threshold and limit). Primitive
 * fields take their Java defaults when a key is missing: false for booleans and 0 for ints.
 * Because of that, a missing key cannot be told apart from a real false or 0.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * カード情報画面更新APIのレスポンスを格納するクラス。
 */
public class EdyCardInformationRefreshScreenResultBean extends ApiResponse {

    /**
     * A primitive boolean, so a response without "svc_registered" reads as not registered.
     */
    private boolean serviceRegistered;

    private String pointIssuerId;
    private String pointIssuerName;
    /**
     * Status code as text. Display wording arrives separately in pointStatusExpression, from
     * "point_disp_txt".
     */
    private String pointStatus;

    /**
     * Filled from "gift_cnt". It defaults to 0 when the key is absent.
     */
    private int giftCount;

    private String pointStatusExpression;

    /**
     * The threshold and the three auto-charge values below are ints, so any missing key yields 0
     * rather than null.
     */
    private int threshold;
    private boolean acEnabled;

    private int chargeAmount;
    private String chargeType;
    /**
     * The balance at which an auto-charge is requested. Its getter's Javadoc calls it the
     * auto-charge balance, but it returns this same field.
     */
    private int limitAmount;

    /**
     * サービス登録の有無を取得した場合に呼び出されます。
     *
     * @param serviceRegistered サービス登録の有無、true:サービス登録済、false:サービス未登録
     */
    @JSONHint(name = "svc_registered")
    public void setServiceRegistered(boolean serviceRegistered) {
        this.serviceRegistered = serviceRegistered;
    }

    /**
     * 選択したポイントサービスのIDを取得した場合に呼び出されます。
     *
     * @param pointIssuerId 選択したポイントサービスのID
     */
    @JSONHint(name = "point_issuer_id")
    public void setPointIssuerId(String pointIssuerId) {
        this.pointIssuerId = pointIssuerId;
    }

    /**
     * 選択したポイントサービスの名称を取得した場合に呼び出されます。
     *
     * @param pointIssuerName 選択したポイントサービスの名称
     */
    @JSONHint(name = "point_issuer_name")
    public void setPointIssuerName(String pointIssuerName) {
        this.pointIssuerName = pointIssuerName;
    }

    /**
     * ポイントステータスを取得した場合に呼び出されます。
     *
     * @param pointStatus ポイントステータス
     */
    @JSONHint(name = "point_sts")
    public void setPointStatus(String pointStatus) {
        this.pointStatus = pointStatus;
    }

    /**
     * ギフトカウントを取得した場合に呼び出されます。
     *
     * @param giftCnt ギフトカウント
     */
    @JSONHint(name = "gift_cnt")
    public void setGiftCount(int giftCnt) {
        // The parameter is named giftCnt to match the JSON key "gift_cnt". It still ends up in
        // giftCount.
        this.giftCount = giftCnt;
    }

    /**
     * ポイントステータス文言を取得した場合に呼び出されます。
     *
     * @param pointStatusExpression ポイントステータス文言
     */
    @JSONHint(name = "point_disp_txt")
    public void setPointStatusExpression(String pointStatusExpression) {
        this.pointStatusExpression = pointStatusExpression;
    }

    /**
     * 表示用の閾値を取得した場合に呼び出されます。
     *
     * @param threshold 表示用の閾値
     */
    @JSONHint(name = "threshold")
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /**
     * 自動チャージの有効/無効を取得した場合に呼び出されます。
     *
     * @param acEnabled 自動チャージの有効/無効、true:有効、false:無効
     */
    @JSONHint(name = "ac_enabled")
    public void setAcEnabled(boolean acEnabled) {
        // When "ac_enabled" is false or missing, the amount, type and limit fields may still hold
        // values, so callers should check this flag before using them.
        this.acEnabled = acEnabled;
    }

    /**
     * 自動チャージする金額を取得した場合に呼び出されます。
     *
     * @param chargeAmount 自動チャージする金額
     */
    @JSONHint(name = "charge_amount")
    public void setChargeAmount(int chargeAmount) {
        this.chargeAmount = chargeAmount;
    }

    /**
     * 自動チャージする媒体種別を取得した場合に呼び出されます。
     *
     * @param chargeType 自動チャージする媒体種別
     */
    @JSONHint(name = "charge_type")
    public void setChargeType(String chargeType) {
        // The medium type is a free string. Nothing here limits it to a set of values.
        this.chargeType = chargeType;
    }

    /**
     * 自動チャージの実行を申し込む残高を取得した場合に呼び出されます。
     *
     * @param limitAmount 自動チャージの実行を申し込む残高
     */
    @JSONHint(name = "limit_amount")
    public void setLimitAmount(int limitAmount) {
        this.limitAmount = limitAmount;
    }

    /**
     * サービス登録の有無を取得するメソッド。
     *
     * @return サービス登録の有無、true:サービス登録済、false:サービス未登録
     */
    public boolean isServiceRegistered() {
        return serviceRegistered;
    }

    /**
     * 選択したポイントサービスのIDを取得するメソッド。
     *
     * @return 選択したポイントサービスのID
     */
    public String getPointIssuerId() {
        return pointIssuerId;
    }

    /**
     * 選択したポイントサービスの名称を取得するメソッド。
     *
     * @return 選択したポイントサービスの名称
     */
    public String getPointIssuerName() {
        return pointIssuerName;
    }

    /**
     * ポイントステータスを取得するメソッド。
     *
     * @return ポイントステータス
     */
    public String getPointStatus() {
        return pointStatus;
    }

    /**
     * 表示用の閾値を取得するメソッド。
     *
     * @return 表示用の閾値
     */
    public int getThreshold() {
        return threshold;
    }

    /**
     * 自動チャージの有効/無効を取得するメソッド。
     *
     * @return 自動チャージの有効/無効、true:有効、false:無効
     */
    public boolean isAcEnabled() {
        return acEnabled;
    }

    /**
     * ポイントステータス文言を取得するメソッド。
     *
     * @return ポイントステータス文言
     */
    public String getPointStatusExpression() {
        return pointStatusExpression;
    }

    /**
     * 自動チャージする金額を取得するメソッド。
     *
     * @return 自動チャージする金額
     */
    public int getChargeAmount() {
        return chargeAmount;
    }

    /**
     * 自動チャージする媒体種別を取得するメソッド。
     *
     * @return 自動チャージする媒体種別
     */
    public String getChargeType() {
        return chargeType;
    }

    /**
     * 自動チャージ残高を取得するメソッド。
     *
     * @return 自動チャージ残高
     */
    public int getLimitAmount() {
        return limitAmount;
    }

    /**
     * Returns the count set from "gift_cnt", or 0 if the response did not contain that key.
     */
    public int getGiftCount() {
        return giftCount;
    }
}
