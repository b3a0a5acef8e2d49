/*
 * Holds one flag decoded from is_match; because it is a primitive boolean, an absent key reads as
 * false, the same as a non-match.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

public class MyPageCheckLoginIdResultBean extends ApiResponse {

    private boolean isMatch;

    /**
     * @return isMatch 判定フラグ
     */
    public boolean isMatch() {
        return isMatch;
    }

    /**
     * @param isMatch 判定フラグ
     */
    @JSONHint(name = "is_match")
    public void setMatch(boolean isMatch) {
        this.isMatch = isMatch;
    }

}
