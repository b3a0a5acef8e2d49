package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import jp.belvevio.edyapp.R;

import payment.model.ChargeSetting;

import net.arnx.jsonic.JSONHint;

/**
 * オート・チャージ登録のRequestBean
 *
 */
public class AutoChargeSetRequestBeanNew extends ApiRequest {
    // RAE Access Token
    private String raeAccessToken;
    // Base64形式3DS認証情報
    private String authToken;
    // 自動チャージ種別
    private final String chargeMethodType;
    // 自動チャージ有効期限
    private long expiresIn;
    // しきい値
    private final int threshold;
    // チャージ金額
    private final int chargeAmount;
    // 自動チャージ上限金額
    private final int limitAmount;
    // 是非ランクチェック
    private boolean isNotNeedRankCheck = true;
    // RAE Refresh Token
    private String raeRefreshToken;

    /**
     * コンストラクタ<br>　
     *
     * @param context      コンテキスト
     * @param accessToken  楽天アクセストークン
     * @param tokenSecret  楽天アクセストークンのシークレット
     * @param chargeType   チャージ種別
     * @param threshold     しきい値
     * @param chargeAmount  チャージ金額
     * @param limitAmount   自動チャージ上限金額
     */
    public AutoChargeSetRequestBeanNew(Context context, String accessToken, String tokenSecret,
                                       ChargeSetting chargeType, int threshold, int chargeAmount, int limitAmount) {
        // Tokens go to the superclass; the URL comes from a string resource.
        super(context, accessToken, tokenSecret);
        super.setUrl(context.getString(R.string.server_set_autocharge));
        // chargeType must be non-null; it is converted to its string value once, here.
        this.chargeMethodType = chargeType.getValue();
        // Threshold and amounts are sent exactly as given, with no range checks.
        this.threshold = threshold;
        this.chargeAmount = chargeAmount;
        this.limitAmount = limitAmount;
    }

    /**
     * Get RAE Access Token<br>
     *
     * @return RAE Access Token
     */
    @JSONHint(name = "rae_access_token")
    public String getRaeAccessToken() {
        // Null unless set; the auth and refresh token getters below behave the same.
        return raeAccessToken;
    }

    /**
     * Get RAE Refresh Token<br>
     *
     * @return RAE Refresh Token
     */
    @JSONHint(name = "rae_refresh_token")
    public String getRaeRefreshToken() {
        return raeRefreshToken;
    }

    /**
     * Get Base64形式3DS認証情報<br>
     *
     * @return Base64形式3DS認証情報
     */
    @JSONHint(name = "auth_token")
    public String getAuthToken() {
        return authToken;
    }

    /**
     * Get 自動チャージ種別<br>
     *
     * @return 自動チャージ種別
     */
    @JSONHint(name = "charge_method_type")
    public String getChargeMethodType() {
        return chargeMethodType;
    }

    /**
     * Get 自動チャージ有効期限<br>
     *
     * @return 自動チャージ有効期限
     */
    @JSONHint(name = "expires_in")
    public long getExpiresIn() {
        // Stays 0 unless setExpiresIn is called before serialization.
        return expiresIn;
    }

    /**
     * Get しきい値<br>
     *
     * @return しきい値
     */
    @JSONHint(name = "threshold")
    public int getThreshold() {
        return threshold;
    }

    /**
     * Get  チャージ金額<br>
     *
     * @return  チャージ金額
     */
    @JSONHint(name = "charge_amount")
    public int getChargeAmount() {
        return chargeAmount;
    }

    /**
     * Get 自動チャージ上限金額
     *
     * @return 自動チャージ上限金額
     */
    @JSONHint(name = "limit_amount")
    public int getLimitAmount() {
        return limitAmount;
    }

    /**
     * Get 是非ランクチェック<br>
     * true: 是非ランクチェック
     * false:是非ランクチェック
     *
     * @return 是非ランクチェック
     */
    @JSONHint(name = "no_rank")
    public boolean isNotNeedRankCheck() {
        // Defaults to true unless setNotNeedRankCheck(false) is called; sent as "no_rank".
        return isNotNeedRankCheck;
    }

    /**
     * Set Base64形式3DS認証情報<br>
     *
     * @param authToken Base64形式3DS認証情報
     */
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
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
     * true: 是非ランクチェック
     * false:是非ランクチェック
     *
     * @param isNotNeedRankCheck 是非ランクチェック
     */
    public void setNotNeedRankCheck(boolean isNotNeedRankCheck) {
        this.isNotNeedRankCheck = isNotNeedRankCheck;
    }

    /**
     * Set 自動チャージ有効期限<br>
     *
     * @param expiresIn 自動チャージ有効期限
     */
    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    /**
     * Set RAE Refresh Token<br>
     *
     * @param raeRefreshToken RAE Refresh Token
     */
    public void setRaeRefreshToken(String raeRefreshToken) {
        this.raeRefreshToken = raeRefreshToken;
    }
}
