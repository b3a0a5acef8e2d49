/*
 * Builds the Rakuten login request: appid and okey go to ApiRequest, the URL comes from a string
 * resource, and the Rakuten ID and password are sent as the JSON fields rakuten_id and password.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import jp.belvevio.edyapp.R;

import net.arnx.jsonic.JSONHint;

/**
 * 楽天認証のRequestBean
 *
 */
public class CoopRakutenLoginRequestBean extends ApiRequest {
    // 楽天ＩＤ
    private final String rakutenId;
    // 楽天ＩＤのパスワード
    private final String password;
    /**
     * Optional, and null until setNoCreditCheck is called.
     */
    private String noCreditCheck;


    /**
     * コンストラクタ<br>　
     *
     * @param context   コンテキスト
     * @param rakutenId 楽天ＩＤ
     * @param password  楽天ＩＤのパスワード
     */
    public CoopRakutenLoginRequestBean(Context context, String appid,
                                       String okey, String rakutenId, String password) {
        // The URL is set right after the base constructor, before the credential fields are
        // assigned.
        super(context, appid, okey);
        super.setUrl(context.getString(R.string.server_rakuten_login));
        this.rakutenId = rakutenId;
        this.password = password;
    }

    @JSONHint(name = "no_credit_check")
    public String getNoCreditCheck() {
        return noCreditCheck;
    }

    @JSONHint(name = "password")
    public String getPassword() {
        return password;
    }

    @JSONHint(name = "rakuten_id")
    public String getRakutenId() {
        return rakutenId;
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
