package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

/**
 * チャージ設定削除のレスポンスデータ (the header's status and error information only).
 */
public class ChargeDeleteChargeMethodResultBean extends ApiResponse {

}
