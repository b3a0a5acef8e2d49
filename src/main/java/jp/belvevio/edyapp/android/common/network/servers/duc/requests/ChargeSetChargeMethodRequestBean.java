/*
 * Request bean for setting the charge method. The constructor fixes the ChargeSetting and the
 * delete-passless flag after setting the gateway credentials and URL. The payment way ID, ID
 * token, exchange token, card info and rank-check flag are filled by setters before sending. The
 * ChargeSetting has two getters over the same field: Java callers get the object, while JSON
 * receives only its string under charge_method_type.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import payment.model.ChargeSetting;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;

import net.arnx.jsonic.JSONHint;

public class ChargeSetChargeMethodRequestBean extends ApiRequest {

    private final ChargeSetting chargeMethodType;
    /**
     * Not final, but there is no setter, so the value passed to the constructor is what gets sent.
     */
    private boolean isDeletePasslessInfo;
    /**
     * Starts as true, so no_rank is sent as true unless setNotNeedRankCheck(false) is called.
     */
    private boolean isNotNeedRankCheck = true;

    /**
     * These four have no constructor argument and stay null until their setters run.
     */
    private String paymentWayId;
    private String idToken;
    private String exchangeToken;
    /**
     * Reuses the UucCardInfo type from the card token list response, so a card from that list can
     * be passed in and is written as a nested object.
     */
    private ChargeGetCardTokenListResultBean.UucCardInfo cardInfo;

    public ChargeSetChargeMethodRequestBean(Context context, String customerNumber, String accessToken, ChargeSetting chargeMethodType, boolean isDeletePasslessInfo) {
        super(context, customerNumber, accessToken);
        setUrl(context.getString(2131756334));
        this.chargeMethodType = chargeMethodType;
        this.isDeletePasslessInfo = isDeletePasslessInfo;
    }

    /**
     * 汎用カード情報を保持するためのオブジェクト
     *
     * @return 汎用カード情報
     */
    @JSONHint(name = "card_info")
    public ChargeGetCardTokenListResultBean.UucCardInfo getCardInfo() {
        return cardInfo;
    }

    /**
     * オブジェクトを返却する
     * このオブジェクトを直接JSONに変換させないためのアノテーション
     *
     * @return チャージメソッド汎用型
     */
    @JSONHint(ignore = true)
    public ChargeSetting getChargeMethodType() {
        // Returns the same field that getChargeMethodTypeStr converts. Because this getter is
        // excluded, charge_method_type is the only JSON key that carries the charge method.
        return chargeMethodType;
    }

    /**
     * "charge_method_type"をJSONに変換するためのmutator
     *
     * @return チャージメソッドタイプ
     */
    @JSONHint(name = "charge_method_type")
    public String getChargeMethodTypeStr() {
        // A null chargeMethodType passes the constructor and throws NullPointerException here at
        // serialization.
        return chargeMethodType.getValue();
    }

    /**
     * "exchange_token"をJSONに変換するためのmutator
     *
     * @return ExチェンジToken
     */
    @JSONHint(name = "exchange_token")
    public String getExchangeToken() {
        return exchangeToken;
    }

    /**
     * "id_token"をJSONに変換するためのmutator
     *
     * @return IdToken
     */
    @JSONHint(name = "id_token")
    public String getIdToken() {
        return idToken;
    }

    /**
     * "payment_way_id"をJSONに変換するためのmutator
     *
     * @return PaymentWay Identifier
     */
    @JSONHint(name = "payment_way_id")
    public String getPaymentWayId() {
        return paymentWayId;
    }

    /**
     * "delete_passless_info"をJSONに変換するためのmutator
     *
     * @return パスレス情報削除フラグ
     */
    @JSONHint(name = "delete_passless_info")
    public boolean isDeletePasslessInfo() {
        return isDeletePasslessInfo;
    }

    /**
     * "no_rank"をJSONに変換するためのmutator
     *
     * @return ランクチェック不要フラグ
     */
    @JSONHint(name = "no_rank")
    public boolean isNotNeedRankCheck() {
        return isNotNeedRankCheck;
    }

    public void setCardInfo(ChargeGetCardTokenListResultBean.UucCardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    public void setExchangeToken(String exchangeToken) {
        this.exchangeToken = exchangeToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public void setNotNeedRankCheck(boolean isNotNeedRankCheck) {
        this.isNotNeedRankCheck = isNotNeedRankCheck;
    }

    public void setPaymentWayId(String paymentWayId) {
        this.paymentWayId = paymentWayId;
    }

}
