/*
 * Carries the result of the CBT new-card check: the old Edy number, a resend flag and a transfer
 * token, each set from its JSON key through the JSONHint setters.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * ＣＢＴ新カード確認のレスポンスデータ
 */
public class CbtCheckNewCardResultBean extends ApiResponse {

    /** 旧Edy番号. */
    private String oldEdyNo;

    /** 再送フラグ. */
    private boolean isRetry;

    /** ＣＢＴトークン. */
    private String ccBalanceTransferToken;

    /**
     * 旧Edy番号を取得します。
     *
     * @return 旧Edy番号
     */
    public String getOldEdyNo() {
        return oldEdyNo;
    }

    /**
     * 再送フラグを取得します。
     *
     * @return true：再送、false：初回
     */
    public boolean isRetry() {
        // False when is_retry was absent, which reads the same as a first attempt.
        return isRetry;
    }

    /**
     * ＣＢＴトークンを取得します。
     *
     * @return ＣＢＴトークン
     */
    public String getCcBalanceTransferToken() {
        // Null when cc_balance_transfer_token was absent.
        return ccBalanceTransferToken;
    }

    /**
     * 旧Edy番号をセットします。
     *@param oldEdyNo
     */
    @JSONHint(name = "old_edyno")
    public void setOldEdyNo(final String oldEdyNo) {
        // Filled from the old_edyno key.
        this.oldEdyNo = oldEdyNo;
    }

    /**
     * 再送フラグをセットします。<br />
     *
     * @param isRetry true：再送、false：以外(初回)
     */
    @JSONHint(name = "is_retry")
    public void setIsRetry(final boolean isRetry) {
        this.isRetry = isRetry;
    }

    /**
     * ＣＢＴトークンをセットします。<br />
     *
     * @param ccBalanceTransferToken ＣＢＴトークン
     */
    @JSONHint(name = "cc_balance_transfer_token")
    public void setCcBalanceTransferToken(final String ccBalanceTransferToken) {
        this.ccBalanceTransferToken = ccBalanceTransferToken;
    }
}
