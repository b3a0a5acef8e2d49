/*
 * Holds the member-info response once it is decoded: JSONIC fills each field through the setter
 * whose JSONHint names the matching snake_case key, and callers read the values back through the
 * getters. The nested RakutenCredit type holds one linked-card entry, and the "rakuten_credit"
 * array is decoded into a list of those entries. No setter checks or defaults its value, so any
 * key missing from the response leaves its field null.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import java.io.Serializable;
import java.util.ArrayList;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * 会員情報取得APIのレスポンスを格納するクラス。
 */
public class CoopRakutenGetMemberInfoResultBean extends ApiResponse {

    /**
     * One element of the "rakuten_credit" array. It implements Serializable, and both of its
     * fields are Strings, so an entry can be written out with Java serialization.
     */
    public static class RakutenCredit implements Serializable {

        private String creditCardNo; // 連携カード番号
        /**
         * Kept as the raw string from the response. Nothing here parses it as a date, so callers
         * must interpret its format themselves.
         */
        private String periodDate; // 引落期間

        /**
         * 連携カード番号を取得した場合に呼び出されます。
         *
         * @param creditCardNo 連携カード番号
         */
        @JSONHint(name = "credit_card_no")
        public void setCreditCardNo(String creditCardNo) {
            this.creditCardNo = creditCardNo;
        }

        /**
         * 引落期間を取得した場合に呼び出されます。
         *
         * @param periodDate 引落期間
         */
        @JSONHint(name = "period_date")
        public void setPeriodDate(String periodDate) {
            this.periodDate = periodDate;
        }

        /**
         * 連携カード番号を取得するメソッド
         *
         * @return 連携カード番号
         */
        public String getCreditCardNo() {
            return creditCardNo;
        }

        /**
         * 引落期間を取得するメソッド
         *
         * @return 引落期間
         */
        public String getPeriodDate() {
            return periodDate;
        }
    }

    private String rakutenName; // 会員氏名
    private String rakutenPointAccount; // ポイントカード番号
    private String rakutenPointRank; // ポイントサービス適用ランク
    /**
     * Held as a String even though it describes a point threshold. Callers that compare it
     * numerically must parse it and handle a null or non-numeric value.
     */
    private String pointRankThreshold; // ポイントサービスランク基準ポイント

    /**
     * Stays null when "rakuten_credit" is absent, so callers must check for null before iterating.
     */
    private ArrayList<RakutenCredit> listRakutenCredit; // 会員保有カード情報

    /**
     * 会員氏名を取得した場合に呼び出されます。
     *
     * @param rakutenName 会員氏名
     */
    @JSONHint(name = "rakuten_name")
    public void setRakutenName(String rakutenName) {
        this.rakutenName = rakutenName;
    }

    /**
     * ポイントカード番号を取得した場合に呼び出されます。
     *
     * @param rakutenPointAccount ポイントカード番号
     */
    @JSONHint(name = "rakuten_point_account")
    public void setRakutenPointAccount(String rakutenPointAccount) {
        this.rakutenPointAccount = rakutenPointAccount;
    }

    /**
     * ポイントサービス適用ランクを取得した場合に呼び出されます。
     *
     * @param rakutenPointRank ポイントサービス適用ランク
     */
    @JSONHint(name = "rakuten_point_rank")
    public void setRakutenPointRank(String rakutenPointRank) {
        this.rakutenPointRank = rakutenPointRank;
    }

    /**
     * ポイントサービスランク基準ポイントを取得した場合に呼び出されます。
     *
     * @param pointRankThreshold ポイントサービスランク基準ポイント
     */
    @JSONHint(name = "point_rank_threshold")
    public void setPointRankThreshold(String pointRankThreshold) {
        this.pointRankThreshold = pointRankThreshold;
    }

    /**
     * 会員保有カード情報を取得した場合に呼び出されます。
     *
     * @param listRakutenCredit 会員保有カード情報
     */
    @JSONHint(name = "rakuten_credit")
    public void setListRakutenCredit(ArrayList<RakutenCredit> listRakutenCredit) {
        // Stores the list reference it is given. Later changes to that list by its owner are
        // visible through this bean.
        this.listRakutenCredit = listRakutenCredit;
    }

    /**
     * 会員氏名を取得するメソッド
     *
     * @return 会員氏名
     */
    public String getRakutenName() {
        return rakutenName;
    }

    /**
     * ポイントカード番号を取得するメソッド
     *
     * @return ポイントカード番号
     */
    public String getRakutenPointAccount() {
        return rakutenPointAccount;
    }

    /**
     * ポイントサービス適用ランクを取得するメソッド
     *
     * @return ポイントサービス適用ランク
     */
    public String getRakutenPointRank() {
        return rakutenPointRank;
    }

    /**
     * ポイントサービスランク基準ポイントを取得するメソッド
     *
     * @return ポイントサービスランク基準ポイント
     */
    public String getPointRankThreshold() {
        return pointRankThreshold;
    }

    /**
     * 会員保有カード情報を取得するメソッド
     *
     * @return 会員保有カード情報
     */
    public ArrayList<RakutenCredit> getListRakutenCredit() {
        // Returns the internal list itself, so a caller that adds or removes elements changes this
        // bean's state.
        return listRakutenCredit;
    }
}
