/*
 * Builds the request for an issue start call. It fixes the platform to "Android" in the base
 * constructor, sets the URL from a string resource, and exposes four final fields under hinted
 * JSON keys. Its fields and keys match EdyClearStartRequestBean, so a change to one payload shape
 * may need the same change in the other.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class IssueStartEdyIssueRequestBean extends ApiRequest {
    private final boolean existedArea;
    private final int tradeControlAreaKeyVer;
    private final String icCode;
    private final String containerIssueInfo;

    public IssueStartEdyIssueRequestBean(Context context,
                                         String transactionId,
                                         String certificate,
                                         boolean existedArea,
                                         int tradeControlAreaKeyVer,
                                         String icCode,
                                         String containerIssueInfo) {
        // The literal platform argument means callers cannot override it for this call.
        super(context, transactionId, certificate, "Android");
        super.setUrl(context.getString(2131756392));
        this.existedArea = existedArea;
        this.tradeControlAreaKeyVer = tradeControlAreaKeyVer;
        this.icCode = icCode;
        this.containerIssueInfo = containerIssueInfo;
    }

    @JSONHint(name = "existed_area")
    public boolean isExistedArea() {
        return existedArea;
    }

    @JSONHint(name = "trade_control_area_key_ver")
    public int getTradeControlAreaKeyVer() {
        return tradeControlAreaKeyVer;
    }

    @JSONHint(name = "ic_code")
    public String getIcCode() {
        return icCode;
    }

    @JSONHint(name = "container_issue_info")
    public String getContainerIssueInfo() {
        return containerIssueInfo;
    }
}
