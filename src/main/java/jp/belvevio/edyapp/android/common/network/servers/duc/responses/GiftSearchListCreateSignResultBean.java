/*
 * Holds three strings decoded from a response's edy_no, sign and time_stamp keys, each bound to
 * its field through the JSONHint name on its setter.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

public class GiftSearchListCreateSignResultBean extends ApiResponse {

    private String edyNo;

    private String sign;

    private String timeStamp;

    /**
     * No defaults are set, so each getter returns null for a key the response lacks.
     */
    public String getEdyNo() {
        return edyNo;
    }

    public String getSign() {
        return sign;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    @JSONHint(name = "edy_no")
    public void setEdyNo(String edyNo) {
        this.edyNo = edyNo;
    }

    @JSONHint(name = "sign")
    public void setSign(String sign) {
        this.sign = sign;
    }

    @JSONHint(name = "time_stamp")
    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
