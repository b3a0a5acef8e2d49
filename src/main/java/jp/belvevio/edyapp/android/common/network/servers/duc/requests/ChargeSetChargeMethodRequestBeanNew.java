package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;

import payment.model.ChargeSetting;

import net.arnx.jsonic.JSONHint;

/**
 * チャージ種別登録のRequestBean
 *
 */
public class ChargeSetChargeMethodRequestBeanNew extends ApiRequest {
    // 楽天ＩＤ
    private String rakutenId;
    // 自動チャージID
    private String paymentWayId;
    // RAE Access Token
    private String raeAccessToken;
    // チャージ種別
    private final ChargeSetting chargeMethodType;
    // 是非ランクチェック
    private boolean isNotNeedRankCheck = true;
    // パスレス設定時に、パスレス抹消フラグ
    private boolean isDeletePasslessInfo = true;
    //カード情報
    private ChargeGetCardTokenListResultBean.UucCardInfo cardInfo;

    /**
     * コンストラクタ
     *
     * @param context                コンテキスト
     * @param accessToken            楽天アクセストークン
     * @param tokenSecret            楽天アクセストークンのシークレット
     * @param chargeMethodType       チャージ種別
     * @param isDeletePasslessInfo   パスレス設定時に、パスレス抹消フラグ
     */
    public ChargeSetChargeMethodRequestBeanNew(Context context, String accessToken,
                                               String tokenSecret, ChargeSetting chargeMethodType,
                                               boolean isDeletePasslessInfo) {
        super(context, accessToken, tokenSecret);
        setUrl(context.getString(R.string.server_charge_set_charge_method));
        this.chargeMethodType = chargeMethodType;
        // The constructor always overwrites the field's default of true.
        this.isDeletePasslessInfo = isDeletePasslessInfo;
    }

    /**
     * Get 楽天ＩＤ<br>
     *
     * @return 楽天ＩＤ
     */
    @JSONHint(name = "rakuten_id")
    public String getRakutenId() {
        // Null unless setRakutenId is called; payment way ID, access token and card info behave
        // the same.
        return rakutenId;
    }

    /**
     * Get 自動チャージID
     *
     * @return 自動チャージID
     */
    @JSONHint(name = "payment_way_id")
    public String getPaymentWayId() {
        return paymentWayId;
    }

    /**
     * Get RAE Access Token<br>
     *
     * @return RAE Access Token
     */
    @JSONHint(name = "rae_access_token")
    public String getRaeAccessToken() {
        return raeAccessToken;
    }

    /**
     * Get チャージ種別<br>
     *
     * @return チャージ種別
     */
    @JSONHint(ignore = true)
    public ChargeSetting getChargeMethodType() {
        // Excluded from JSON so the enum is not serialized. getChargeMethodTypeStr supplies
        // "charge_method_type" instead.
        return chargeMethodType;
    }

    /**
     * for json
     *
     * @return value
     */
    @JSONHint(name = "charge_method_type")
    public String getChargeMethodTypeStr() {
        // A null chargeMethodType fails here, at serialization time.
        return chargeMethodType.getValue();
    }

    /**
     * Get 是非ランクチェック<br>
     *
     * @return 是非ランク
     */
    @JSONHint(name = "no_rank")
    public boolean isNotNeedRankCheck() {
        // Defaults to true unless setNotNeedRankCheck(false) is called.
        return isNotNeedRankCheck;
    }

    /**
     * Get パスレス設定時に、パスレス抹消フラグ<br>
     * true パスレス抹消
     *
     * @return パスレス設定時に、パスレス抹消フラグ
     */
    @JSONHint(name = "delete_passless_info")
    public boolean isDeletePasslessInfo() {
        return isDeletePasslessInfo;
    }

    /**
     * Get card info
     *
     * @return card info
     */
    @JSONHint(name = "card_info")
    public ChargeGetCardTokenListResultBean.UucCardInfo getCardInfo() {
        return cardInfo;
    }

    /**
     * Set 楽天ＩＤ<br>
     *
     * @param rakutenId 楽天ＩＤ
     */
    public void setRakutenId(String rakutenId) {
        this.rakutenId = rakutenId;
    }

    /**
     * Set 自動チャージID<br>
     *
     * @param paymentWayId 自動チャージID
     */
    public void setPaymentWayId(String paymentWayId) {
        this.paymentWayId = paymentWayId;
    }

    /**
     * Set RAE Access Token<br>
     *
     * @param raeAccessToken RAE Access Token
     */
    public void setRaeAccessToken(String raeAccessToken) {
        this.raeAccessToken = raeAccessToken;
    }

    /**
     * Set 是非ランクチェック<br>
     *
     * @param isNotNeedRankCheck 是非ランクチェック
     */
    public void setNotNeedRankCheck(boolean isNotNeedRankCheck) {
        this.isNotNeedRankCheck = isNotNeedRankCheck;
    }

    /**
     * Set card info
     *
     * @param cardInfo card info
     */
    public void setCardInfo(ChargeGetCardTokenListResultBean.UucCardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }
}
