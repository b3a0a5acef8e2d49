package db;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

/** Reply of パスワードレス解除: the result and error information only. */
public class CancelResponse extends ApiResponse {
}
