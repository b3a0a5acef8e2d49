package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

/**
 * カード登録 Api共通で利用するResponseBeanです。<br />
 */
public class CardRegistResultBean extends ApiResponse {
}
