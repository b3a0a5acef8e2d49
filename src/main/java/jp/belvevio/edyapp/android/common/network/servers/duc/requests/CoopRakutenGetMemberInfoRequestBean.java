/*
 * Builds the member-info request: passes appid and okey to ApiRequest, takes its URL from a string
 * resource, and carries the Rakuten access token, token secret and key version. These go out as
 * JSON fields named by their JSONHint annotations.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import jp.belvevio.edyapp.R;

import net.arnx.jsonic.JSONHint;

/**
 * 楽天会員情報取得のRequestBean
 *
 */
public class CoopRakutenGetMemberInfoRequestBean extends ApiRequest {
    // 楽天アクセストークン
    private final String accessToken;
    // 楽天アクセストークンのシークレット
    private final String tokenSecret;
    /**
     * Sent as key_ver. It is fixed at construction.
     */
    private final int keyver;
    /**
     * Stays null until setNoCreditCheck is called. It is sent as no_credit_check.
     */
    private String noCreditCheck;

    /**
     * コンストラクタ<br>　
     *
     * @param context      コンテキスト
     * @param accessToken  楽天アクセストークン
     * @param tokenSecret  楽天アクセストークンのシークレット
     * @param keyver キーバージョン
     */
    public CoopRakutenGetMemberInfoRequestBean(Context context, String appid, String okey,
                                               String accessToken, String tokenSecret, int keyver)
    {
        // The base class gets appid and okey. The Rakuten token pair is kept in this class's own
        // fields.
        super(context, appid, okey);
        super.setUrl(context.getString(R.string.server_get_member_info));
        this.accessToken = accessToken;
        this.tokenSecret = tokenSecret;
        this.keyver = keyver;
    }

    @JSONHint(name = "access_token")
    public String getAccessToken() {
        return accessToken;
    }

    @JSONHint(name = "key_ver")
    public int getKeyver() {
        return keyver;
    }

    @JSONHint(name = "no_credit_check")
    public String getNoCreditCheck() {
        return noCreditCheck;
    }

    @JSONHint(name = "token_secret")
    public String getTokenSecret() {
        return tokenSecret;
    }

    /**
     * Set 信用情報照会スキップフラグ<br>
     *
     * @param noCreditCheck 信用情報照会スキップフラグ
     */
    public void setNoCreditCheck(String noCreditCheck) {
        this.noCreditCheck = noCreditCheck;
    }
}
