package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

/**
 * オンライン用連携解除APIのレスポンスを格納するクラス。<br>
 * このクラスはデータメンバを持ちません。
 *
 */
public class EdyOnlineUnlinkResultBean extends ApiResponse {
}
