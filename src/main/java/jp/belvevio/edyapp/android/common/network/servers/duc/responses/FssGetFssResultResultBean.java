/*
 * Holds the fss_get_fss_result response: balance, transaction history, electronic-money number and
 * ssid. JSONIC binds each key through the JSONHint on its setter, and "trade_history" is decoded
 * into a list of EdyHistoryEntry. @KeepClassMembers tells ProGuard to keep this class's members,
 * so the reflective setter binding still finds them after shrinking.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import felica.model.EdyHistoryEntry;

import java.util.ArrayList;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

/**
 * 残高照会・決済・クリアAPI（fss_get_fss_result）のレスポンスを格納するクラス。<br>
 */
@KeepClassMembers
public class FssGetFssResultResultBean extends ApiResponse {

    /**
     * A primitive long, so a missing "balance" reads as 0.
     */
    private long balance; // 残高
    /**
     * Null when "trade_history" is absent. The getter returns this same list.
     */
    private ArrayList<EdyHistoryEntry> tradeHistoryList; // 取引履歴
    private String edyNo; // 電子マネー番号
    /**
     * Bound to the lowercase key "ssid".
     */
    private String ssId; // ssId

    /**
     * ssIdを取得した場合に呼び出されます。
     *
     * @param ssId ssId
     */
    @JSONHint(name = "ssid")
    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    /**
     * 残高を取得した場合に呼び出されます。
     *
     * @param balance 残高
     */
    @JSONHint(name = "balance")
    public void setBalance(long balance) {
        this.balance = balance;
    }

    /**
     * 取引履歴を取得した場合に呼び出されます。
     *
     * @param tradeHistoryList 取引履歴
     */
    @JSONHint(name = "trade_history")
    public void setTradeHistoryList(ArrayList<EdyHistoryEntry> tradeHistoryList) {
        // Stores the reference it is given, with no copy.
        this.tradeHistoryList = tradeHistoryList;
    }

    /**
     * 電子マネー番号を取得した場合に呼び出されます。
     *
     * @param edyNo 電子マネー番号
     */
    @JSONHint(name = "edyno")
    public void setEdyNo(String edyNo) {
        // Bound to "edyno", with no separator.
        this.edyNo = edyNo;
    }

    /**
     * 残高を取得するメソッド。
     *
     * @return 残高
     */
    public long getBalance() {
        return balance;
    }

    /**
     * 取引履歴を取得するメソッド。
     *
     * @return 取引履歴リスト
     */
    public ArrayList<EdyHistoryEntry> getTradeHistoryList() {
        return tradeHistoryList;
    }

    /**
     * 電子マネー番号を取得するメソッド。
     *
     * @return 電子マネー番号
     */
    public String getEdyNo() {
        return edyNo;
    }

    /**
     * ssIdを取得するメソッド。
     *
     * @return ssId
     */
    public String getSsId() {
        return ssId;
    }
}
