/*
 * Holds the decoded reply of the bank-approval lookup, which JSONIC fills through the annotated
 * setters: a boolean flag and, when present, one nested bean with the bank page's address and
 * values. Nothing here ties the nested bean to the flag, so a reader checks the flag and also
 * checks the bean for null.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import java.io.Serializable;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

/**
 * 提携銀行承認情報取得レスポンス. result tells whether the bank still has to approve the account
 * for charging; when it has, the approving info names the bank's page and the parameters to post
 * to it.
 */
@KeepClassMembers
public class ChargeGetRbApprovingInfoResultBean extends ApiResponse {

    /**
     * Keys match the field names except session_id; every value is stored as sent, with no
     * validation or decoding, and since all fields are strings, Java serialization of the bean
     * works.
     */
    @KeepClassMembers
    public static class RakutenBankApprovingInfo implements Serializable {
        private String url;
        private String cmd;
        private String cid;
        private String id;
        private String encp;
        private String sessionId;

        public String getUrl() {
            return url;
        }

        public String getCmd() {
            return cmd;
        }

        public String getCid() {
            return cid;
        }

        public String getId() {
            return id;
        }

        public String getEncp() {
            return encp;
        }

        public String getSessionId() {
            return sessionId;
        }

        @JSONHint(name = "url")
        public void setUrl(String url) {
            this.url = url;
        }

        @JSONHint(name = "cmd")
        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        @JSONHint(name = "cid")
        public void setCid(String cid) {
            this.cid = cid;
        }

        @JSONHint(name = "id")
        public void setId(String id) {
            this.id = id;
        }

        @JSONHint(name = "encp")
        public void setEncp(String encp) {
            this.encp = encp;
        }

        @JSONHint(name = "session_id")
        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }
    }

    /**
     * Primitive, so a reply without result reads as false, the same as an explicit false.
     */
    private boolean result;
    /**
     * Null unless the reply holds the approving-info object; no empty default is created.
     */
    private RakutenBankApprovingInfo rakutenBankApprovingInfo;

    /**
     * True when the bank's approval is needed before charging from the account.
     */
    public boolean isResult() {
        return result;
    }

    public RakutenBankApprovingInfo getRakutenBankApprovingInfo() {
        return rakutenBankApprovingInfo;
    }

    @JSONHint(name = "result")
    public void setResult(boolean result) {
        this.result = result;
    }

    @JSONHint(name = "rakuten_bank_approving_info")
    public void setRakutenBankApprovingInfo(RakutenBankApprovingInfo rakutenBankApprovingInfo) {
        this.rakutenBankApprovingInfo = rakutenBankApprovingInfo;
    }
}
