package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import jp.belvevio.edyapp.R;

/**
 * カードの削除のRequestBean
 *
 */
public class CardDeleteRequestBean extends ApiRequest {

    /**
     * コンストラクタ
     *
     * @param context        コンテキスト
     * @param parameter      パラメータ
     * @param registCardNoid 登録カード情報No_ID
     */
    public CardDeleteRequestBean(Context context, String parameter, String registCardNoid) {
        // Both constructors differ only in whether okey is passed to the superclass; the URL is
        // the same.
        super(context, parameter, registCardNoid);
        setUrl(context);
    }

    /**
     * コンストラクタ
     *
     * @param context        コンテキスト
     * @param parameter      パラメータ
     * @param registCardNoid 登録カード情報No_ID
     */
    public CardDeleteRequestBean(Context context, String parameter, String registCardNoid, String okey) {
        super(context, parameter, registCardNoid, okey);
        setUrl(context);
    }

    /**
     * URL設定
     *
     * @param context コンテキスト
     */
    private void setUrl(Context context) {
        // Explicitly calls the superclass String overload of setUrl, not this Context overload.
        super.setUrl(context.getString(R.string.server_card_delete));
    }
}
