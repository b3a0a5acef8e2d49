package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

/**
 * オートチャージ登録のレスポンスデータ
 */
public class AutoChargeSetResultBean extends ApiResponse {

}
