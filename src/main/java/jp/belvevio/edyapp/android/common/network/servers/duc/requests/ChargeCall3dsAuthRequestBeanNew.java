package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import jp.belvevio.edyapp.R;

import payment.model.ChargeSetting;

import net.arnx.jsonic.JSONHint;

/**
 * 3-Dセキュア認証呼び出しのRequestBean
 *
 */
public class ChargeCall3dsAuthRequestBeanNew extends ApiRequest {
    // チャージ種別
    private final ChargeSetting chargeMethodType;
    // リミットチャージ額
    private int limitChargeAmount;
    //パスワードレスチャージか否か
    private boolean isPassLess;
    // チャージ金額
    private final int amount;
    // RAE Access Token
    private String raeAccessToken;
    // 楽天会員ランク
    private String rakutenPointRank;

    /**
     * コンストラクタ<br>　
     *
     * @param context      コンテキスト
     * @param accessToken  楽天アクセストークン
     * @param tokenSecret  楽天アクセストークンのシークレット
     * @param chargeType   チャージ種別
     * @param amount       チャージ金額
     */
    public ChargeCall3dsAuthRequestBeanNew(Context context, String accessToken, String tokenSecret,
                                           ChargeSetting chargeType, int amount) {
        super(context, accessToken, tokenSecret);
        super.setUrl(context.getString(R.string.server_charge_call_3ds_auth));
        // Stored as the enum. The string value is taken only when the JSON is built, so a null
        // type fails then, not here.
        this.chargeMethodType = chargeType;
        this.amount = amount;
    }

    /**
     * Get チャージ種別<br>
     *
     * @return チャージ種別
     */
    @JSONHint(name = "charge_type")
    public String getChargeMethodType() {
        return chargeMethodType.getValue();
    }

    /**
     * Get リミットチャージ額
     *
     * @return リミットチャージ額
     */
    @JSONHint(name = "limit_charge_amt")
    public int getLimitChargeAmount() {
        // 0 unless setLimitChargeAmount is called.
        return limitChargeAmount;
    }

    /**
     * Get チャージ金額<br>
     *
     * @return チャージ金額
     */
    @JSONHint(name = "amount")
    public int getAmount() {
        return amount;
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

    @JSONHint(name = "rakuten_pointrank")
    public String getRakutenPointRank() {
        // Null unless setRakutenPointRank is called.
        return rakutenPointRank;
    }

    /**
     * パスワードレスフラグ　true : パスワードレスチャージ
     *
     * @return パスワードレスフラグ
     */
    @JSONHint(name = "passwordless_flag")
    public boolean isPassLess() {
        // false unless setPassLess(true) is called.
        return isPassLess;
    }

    /**
     * Set リミットチャージ額
     *
     * @param limitChargeAmount リミットチャージ額チャージ額
     */
    public void setLimitChargeAmount(int limitChargeAmount) {
        this.limitChargeAmount = limitChargeAmount;
    }

    /**
     * Set パスワードレス設定フラグ
     *
     * @param isPassLess パスワードレス設定フラグ
     */
    public void setPassLess(boolean isPassLess) {
        this.isPassLess = isPassLess;
    }

    /**
     * Set RAE Access Token<br>
     *
     * @param raeAccessToken RAE Access Token
     */
    public void setRaeAccessToken(String raeAccessToken) {
        this.raeAccessToken = raeAccessToken;
    }

    public void setRakutenPointRank(String rakutenPointRank) {
        this.rakutenPointRank = rakutenPointRank;
    }

}
