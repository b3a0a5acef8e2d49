package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

/**
 * マイページ登録状態の確認: whether the card is registered on the member's My Page. The card is
 * named by the header (IDm, card number, platform); the reply is ConfirmMypageResultBean.
 */
public class ConfirmMypageRequestBean extends ApiRequest {

    public ConfirmMypageRequestBean(Context context, String idm, String edyNo, String platform) {
        super(context, idm, edyNo, platform);
        setUrl(context.getString(R.string.server_mypage_confirm_mypage));
    }
}
