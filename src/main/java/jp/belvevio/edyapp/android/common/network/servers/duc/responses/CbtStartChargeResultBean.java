/*
 * Holds the SessionOrder list returned when a CBT charge starts, read from icas_access_info_list.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import felica.model.SessionOrder;

import java.util.ArrayList;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * ＣＢＴ開始のレスポンスデータ
 */
public class CbtStartChargeResultBean extends ApiResponse {

    /** ＩＣ＆Ｓアクセス情報リスト. */
    private ArrayList<SessionOrder> icasAccessInfoList;

    /**
     * ＩＣ＆Ｓアクセス情報リストを取得します。<br />
     *
     * @return ＩＣ＆Ｓアクセス情報リスト
     */
    public ArrayList<SessionOrder> getIcasAccessInfoList() {
        // Null, not empty, when the key was absent; the stored list is returned by reference.
        return icasAccessInfoList;
    }

    /**
     * ＩＣ＆Ｓアクセス情報リストを設定します。<br />
     *
     * @param chargeList ＩＣ＆Ｓアクセス情報リスト
     */
    @JSONHint(name = "icas_access_info_list")
    public void setIcasAccessInfoList(final ArrayList<SessionOrder> chargeList) {
        icasAccessInfoList = chargeList;
    }

}
