package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

/**
 * 楽天IDでログインする RDCリクエスト
 *
 */
public class CoopRakutenLoginRdcRequestBean extends ApiRequest {
	/**
	 * The only mutable field. It stays null unless setNoCreditCheck is called before the request
	 * is serialized.
	 */
	private String noCreditCheck;
	/**
	 * Credentials are fixed at construction and exposed only through the getters that the JSON
	 * mapper reads.
	 */
	private final String password;
	private final String rakutenId;
	private final String bizName;
	
	/**
	 * @param sessionId : セッションID
	 * @param deviceId : 端末固有ID
	 * @param rakutenId   : 楽天ID
	 * @param password    : パスワード
	 * @param bizName     : 業態
	 */
	public CoopRakutenLoginRdcRequestBean(Context context,
			String sessionId, String deviceId, String rakutenId,
			String password, String bizName) {
		super(context, sessionId, deviceId);
		this.setUrl(context.getString(R.string.server_rakuten_rdc_login));
		this.rakutenId = rakutenId;
		this.password = password;
		this.bizName = bizName;
	}

	/**
	 * 業態を取得
	 *
	 * @return bizname : 業態
	 */
	@JSONHint(name = "bizname")
	public String getBizName() {
		return bizName;
	}

	/**
	 * No CreditCheckを取得
	 *
	 * @return no CreditCheck
	 */
	@JSONHint(name = "no_credit_check")
	public String getNoCreditCheck() {
		return noCreditCheck;
	}

	/**
	 * パスワードを取得
	 *
	 * @return パスワード
	 */
	@JSONHint(name = "password")
	public String getPassword() {
		return password;
	}

	/**
	 * 楽天IDを取得
	 *
	 * @return 楽天ID
	 */
	@JSONHint(name = "rakuten_id")
	public String getRakutenId() {
		return rakutenId;
	}

	/**
	 * No CreditCheckを設定
	 */
	public void setNoCreditCheck(String noCreditCheck) {
		// Has an effect only if called before the request is serialized.
		this.noCreditCheck = noCreditCheck;
	}

}
