package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import edy.net.request.ApiRequest;

/**
 * エラー情報取得リクエスト.
 */
public class GetErrorInfoRequestBean extends ApiRequest {
    private final int errorNo;

    /**
     * Extends ApiRequest, so no transaction id or certificate is taken. Only the error number and
     * URL are set.
     */
    public GetErrorInfoRequestBean(Context context, int errorNo) {
        this.errorNo = errorNo;
        setUrl(context.getString(2131756360));
    }

    public int getErrorNo() {
        return errorNo;
    }
}
