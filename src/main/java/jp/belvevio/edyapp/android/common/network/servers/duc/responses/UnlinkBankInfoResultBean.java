package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

/**
 * 銀行口座の削除のレスポンス
 *
 * 結果の値がないのでそのまま継承。
 */
public class UnlinkBankInfoResultBean extends ApiResponse {
}
