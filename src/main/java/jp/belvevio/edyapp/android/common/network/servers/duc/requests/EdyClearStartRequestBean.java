/*
 * Builds the request for a clear start call. The base receives the transaction id, the certificate
 * and the fixed platform string "Android", and the URL comes from a string resource. Four final
 * fields are exposed to JSON through hinted getters. IssueStartEdyIssueRequestBean has the same
 * fields and keys and differs only in its URL resource.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class EdyClearStartRequestBean extends ApiRequest {
    private final boolean existedArea;
    private final int tradeControlAreaKeyVer;
    private final String icCode;
    private final String containerIssueInfo;

    public EdyClearStartRequestBean(Context context,
                                    String transactionId,
                                    String certificate,
                                    boolean existedArea,
                                    int tradeControlAreaKeyVer,
                                    String icCode,
                                    String containerIssueInfo) {
        // Uses the four-argument base constructor with a literal platform value, so callers cannot
        // choose the platform for this request.
        super(context, transactionId, certificate, "Android");
        super.setUrl(context.getString(2131756391));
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
