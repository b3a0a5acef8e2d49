package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

/**
 * 会員情報取得リクエスト.
 */
public class CoopRakutenGetMemberInfoRequestBeanNew extends ApiRequest {

    /**
     * These fields are package-private and not final. Code in this package can change them without
     * going through the setters.
     */
    String idToken;
    String exchangeToken;

    /**
     * 初期化.
     *
     * @param context       コンテキスト
     * @param transactionId トランザクション
     * @param certificate   証明書
     * @param idToken  ID連携結果ID
     * @param exchangeToken   交換トークン
     */
    public CoopRakutenGetMemberInfoRequestBeanNew(Context context,
                                                  String transactionId,
                                                  String certificate,
                                                  String idToken,
                                                  String exchangeToken) {
        super(context, transactionId, certificate);
        super.setUrl(context.getString(2131756356));
        this.idToken = idToken;
        this.exchangeToken = exchangeToken;
    }

    /**
     * 交換トークンを取得.
     * @return 交換トークン
     */
    @JSONHint(name="exchange_token")
    public String getExchangeToken() {
        return exchangeToken;
    }
    /**
     * ID連携結果IDを取得
     * @return String ID連携結果ID
     */
    @JSONHint(name="id_token")
    public String getIdToken() {
        return idToken;
    }

    /**
     * 交換トークンを設定.
     * @param exchangeToken 交換トークン
     */
    public void setExchangeToken(String exchangeToken) {
        this.exchangeToken = exchangeToken;
    }
    /**
     * ID連携結果IDを設定.
     * @param idToken ID連携結果ID
     */
    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }
}
