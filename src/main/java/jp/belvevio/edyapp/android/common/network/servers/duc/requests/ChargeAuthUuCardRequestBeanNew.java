package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;

import net.arnx.jsonic.JSONHint;

/**
 * UU-CARD CVV認証のRequestBean
 *
 */
public class ChargeAuthUuCardRequestBeanNew extends ChargeAuthUuCardRequestBean {
    // RAE Access Token
    private String raeAccessToken;
    /**
     * Serialized as a nested object under "card_info"; null until setCardInfo is called.
     */
    private ChargeGetCardTokenListResultBean.UucCardInfo cardInfo;
    /**
     * Null until setCvvToken is called.
     */
    private String cvvToken;

    /**
     * コンストラクタ
     *
     * @param context     コンテキスト
     * @param accessToken アクセストークン
     * @param tokenSecret アクセストークンのシークレット
     */
    public ChargeAuthUuCardRequestBeanNew(Context context, String accessToken, String tokenSecret) {
        super(context, accessToken, tokenSecret);
        // Fixed endpoint; all body fields are filled through setters after construction.
        super.setUrl(context.getString(R.string.server_auth_uucard));
    }

    /**
     * Get RAE Acess Token
     *
     * @return RAE Acess Token
     */
    @JSONHint(name = "rae_access_token")
    public String getRaeAccessToken() {
        return raeAccessToken;
    }

    /**
     * Get カード情報<br>
     *
     * @return カード情報
     */
    @JSONHint(name = "card_info")
    public ChargeGetCardTokenListResultBean.UucCardInfo getCardInfo() {
        return cardInfo;
    }

    /**
     * Cvv Token
     *
     * @return Cvv Token
     */
    @JSONHint(name = "cvv_token")
    public String getCvvToken() {
        return cvvToken;
    }

    /**
     * RAE Acess Token
     *
     * @param raeAccessToken RAE Acess Token
     */
    public void setRaeAccessToken(String raeAccessToken) {
        this.raeAccessToken = raeAccessToken;
    }

    /**
     * CardInfo
     *
     * @param cardInfo CardInfo
     */
    public void setCardInfo(ChargeGetCardTokenListResultBean.UucCardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    /**
     * Cvv Token
     *
     * @param cvvToken Cvv Token
     */
    public void setCvvToken(String cvvToken) {
        this.cvvToken = cvvToken;
    }
}
