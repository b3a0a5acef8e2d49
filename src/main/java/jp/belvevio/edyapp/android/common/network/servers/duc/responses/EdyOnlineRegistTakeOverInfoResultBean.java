package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

/**
 * オンライン 引き継ぎデータ登録APIのレスポンスを格納するクラス。
 */
public class EdyOnlineRegistTakeOverInfoResultBean extends ApiResponse {}
