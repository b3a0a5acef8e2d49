package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * オンライン残高取得APIのレスポンスを格納するクラス。
 */
public class EdyOnlineShowResultBean extends ApiResponse {

    /**
     * All amounts and limits are long and default to 0 when their keys are missing. A 0 limit
     * therefore cannot be told apart from an absent one.
     */
    private long balance;
    private String pointAccount;
    private boolean isLinked;
    /**
     * The values are stored as received. Nothing here checks that minUp is at most maxUp or that
     * minDown is at most maxDown.
     */
    private long minUp;
    private long maxUp;
    private long minDown;
    private long maxDown;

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
     * ポイントカード番号を取得した場合に呼び出されます。
     *
     * @param pointAccount ポイントカード番号
     */
    @JSONHint(name = "point_account")
    public void setPointAccount(String pointAccount) {
        this.pointAccount = pointAccount;
    }

    /**
     * 連携の有無を取得した場合に呼び出されます。
     *
     * @param linked 連携の有無(true:する false：なし)
     */
    @JSONHint(name = "is_linked")
    public void setLinked(boolean linked) {
        // The field is named isLinked, and the setter uses "linked" so that JSONHint binds it to
        // "is_linked".
        isLinked = linked;
    }

    /**
     * チャージ下限値を取得した場合に呼び出されます。
     *
     * @param minUp チャージ下限値
     */
    @JSONHint(name = "min_up")
    public void setMinUp(long minUp) {
        this.minUp = minUp;
    }

    /**
     * チャージ上限値を取得した場合に呼び出されます。
     *
     * @param maxUp チャージ上限値
     */
    @JSONHint(name = "max_up")
    public void setMaxUp(long maxUp) {
        this.maxUp = maxUp;
    }

    /**
     * クリア下限値を取得した場合に呼び出されます。
     *
     * @param minDown クリア下限値
     */
    @JSONHint(name = "min_down")
    public void setMinDown(long minDown) {
        this.minDown = minDown;
    }

    /**
     * クリア上限値を取得した場合に呼び出されます。
     *
     * @param maxDown クリア上限値
     */
    @JSONHint(name = "max_down")
    public void setMaxDown(long maxDown) {
        this.maxDown = maxDown;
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
     * ポイントカード番号を取得するメソッド。
     *
     * @return ポイントカード番号
     */
    public String getPointAccount() {
        return pointAccount;
    }

    /**
     * 連携の有無を取得するメソッド
     *
     * @return 連携の有無(true:する false：なし)
     */
    public boolean isLinked() {
        return isLinked;
    }

    /**
     * チャージ下限値を取得するメソッド。
     *
     * @return チャージ下限値
     */
    public long getMinUp() {
        return minUp;
    }

    /**
     * チャージ上限値を取得するメソッド。
     *
     * @return チャージ上限値
     */
    public long getMaxUp() {
        return maxUp;
    }

    /**
     * クリア下限値を取得するメソッド。
     *
     * @return クリア下限値
     */
    public long getMinDown() {
        return minDown;
    }

    /**
     * クリア上限値を取得するメソッド。
     *
     * @return クリア上限値
     */
    public long getMaxDown() {
        return maxDown;
    }

}
