/*
 * Holds the server time, which JSONIC reads from server_time and sets through the setter.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * 時刻取得のレスポンス
 */
public class StatusTimeResultBean extends ApiResponse {

    /**
     * This is a primitive long, so a missing server_time leaves 0 instead of null.
     */
    private long serverSystemDate;

    /**
     * サーバータイムを取得。
     *
     * @return サーバータイム
     */
    public long getServerSystemDate() {
        return serverSystemDate;
    }

    // JSON解析用setter
    @JSONHint(name = "server_time")
    public void setServerSystemDate(long serverSystemDate) {
        this.serverSystemDate = serverSystemDate;
    }
}
