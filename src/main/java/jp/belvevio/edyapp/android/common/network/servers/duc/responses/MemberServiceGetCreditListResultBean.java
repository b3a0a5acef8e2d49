/*
 * Holds the credit list response: JSONIC maps the credit_no_list, last_update_datetime and
 * update_flg keys onto three fields through the annotated setters. The integer list is sorted into
 * descending order as it is stored, so readers see the largest code first. The getter turns a
 * missing list into an empty one.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.arnx.jsonic.JSONHint;

/**
 * クレジットカード番号リスト取得レスポンスボディクラスです。
 */
public class MemberServiceGetCreditListResultBean extends ApiResponse {

    /** カード発行先BINコード文字列 */
    private List<Integer> creditCardBinCodeString;

    /** 最終更新日時 */
    private String lastUpdateDatetime;

    /** リストが更新されている場合はtrue */
    private boolean isListUpdated;

    /**
     * Never returns null: when no list was set, a new empty list is returned each time, so
     * anything added to that result is not kept.
     */
    public List<Integer> getCreditCardBinCodeString() {
        if(creditCardBinCodeString == null){
            return new ArrayList<Integer>();
        }
        return creditCardBinCodeString;
    }

    public String getLastUpdateDatetime() {
        return lastUpdateDatetime;
    }

    public boolean isListUpdated() {
        return isListUpdated;
    }

    @JSONHint(name = "credit_no_list")
    public void setCreditCardBinCodeString(List<Integer> creditCardBinCodeString) {
        // Sorts the caller's list in place before keeping it, so the caller's own reference sees
        // the new order too; e.g. [100, 300, 200] becomes [300, 200, 100].
        Collections.sort(creditCardBinCodeString, Collections.reverseOrder());
        this.creditCardBinCodeString = creditCardBinCodeString;
    }

    @JSONHint(name = "last_update_datetime")
    public void setLastUpdateDatetime(String lastUpdateDatetime) {
        this.lastUpdateDatetime = lastUpdateDatetime;
    }

    @JSONHint(name = "update_flg")
    public void setListUpdated(boolean listUpdated) {
        isListUpdated = listUpdated;
    }

}
