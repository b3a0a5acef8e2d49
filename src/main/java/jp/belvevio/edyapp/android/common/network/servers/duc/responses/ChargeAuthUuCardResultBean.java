/*
 * Carries the single lock flag returned by the online charge authentication call.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * オンラインチャージ認証 Api共通で利用するResponseBeanです。<br />
 */
public class ChargeAuthUuCardResultBean extends ApiResponse {

    /** 初期値ロックするか（true：ロック, false：ロックしない）. */
    private boolean isInitialLocked;

    /**
     * 初期値ロックするか（true：ロック, false：ロックしない）を取得します。<br />
     *
     * @return 初期値ロックするか（true：ロック, false：ロックしない）
     */
    public boolean isInitialLocked() {
        return isInitialLocked;
    }

    /**
     * 初期値ロックするか（true：ロック, false：ロックしない）を設定します。<br />
     *
     * @param isInitialLocked 初期値ロックするか（true：ロック, false：ロックしない）
     */
    @JSONHint(name = "is_locked")
    public void setInitialLocked(boolean isInitialLocked) {
        // Filled from the is_locked key, not is_initial_locked; a missing key leaves the field
        // false, which means no lock.
        this.isInitialLocked = isInitialLocked;
    }
}
