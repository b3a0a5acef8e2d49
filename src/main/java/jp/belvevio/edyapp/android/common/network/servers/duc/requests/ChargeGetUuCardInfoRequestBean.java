package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import jp.belvevio.edyapp.R;

import net.arnx.jsonic.JSONHint;

/**
 * UUカード情報取得要求用Bean
 */
public class ChargeGetUuCardInfoRequestBean extends ApiRequest
{
	/**
	 * key_ver
	 */
	private int keyver;

	/**
	 * access_token
	 */
	private String accessToken;

	/**
	 * token_secret
	 */
	private String tokenSecret;

	/**
	 * 要求先URLをContextのリソースから取得して設定する。
	 * @param context
	 * @param sessionID
	 * @param eddRequestID
	 */
	public ChargeGetUuCardInfoRequestBean(Context context, String sessionID, String eddRequestID)
	{
		super(context, sessionID, eddRequestID);

		// The endpoint URL is read from a string resource, so it can change per build or locale
		// without touching this class.
		super.setUrl(context.getString(R.string.server_charge_get_uucard_info));
	}


	/**
	 * key_ver を設定する。
	 * @param keyver key_ver
	 */
	public void setKeyVer(int keyver)
	{
		this.keyver = keyver;
	}

	/**
	 * key_ver を取得する。
	 * @return key_ver
	 */
	@JSONHint(name = "key_ver")
	public int getKeyver()
	{
		// The JSON key comes from the getter's JSONHint name, so the setter being named setKeyVer
		// rather than setKeyver does not change the key_ver field.
		return keyver;
	}

	/**
	 * access_token を設定する。
	 * @param Token
	 */
	public void setAccessToken(String Token)
	{
		this.accessToken = Token;
	}

	/**
	 * accessToken を取得する。
	 * @return accessToken
	 */
	@JSONHint(name = "access_token")
	public String getAccessToken()
	{
		return accessToken;
	}




	/**
	 * token_secret を設定する。
	 * @param secret
	 */
	public void setTokenSecret(String secret)
	{
		this.tokenSecret = secret;
	}

	/**
	 * tokenSecret を取得する。
	 * @return tokenSecret
	 */
	@JSONHint(name = "token_secret")
	public String getTokenSecret()
	{
		// Sent as token_secret alongside access_token.
		return tokenSecret;
	}
}
