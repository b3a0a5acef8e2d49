package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * Reply of the login-ID / RSP-ID check. is_match: "1" the card's registration belongs to the
 * signed-in member, "2" it belongs to another member, "3" the card has no registration yet.
 */
public class CheckLoginIdAndRspIdResultBean extends ApiResponse {

    private String isMatch;

    /** "1", "2" or "3" (see the class comment); null when the reply lacks it. */
    public String isMatch() {
        return isMatch;
    }

    @JSONHint(name = "is_match")
    public void setMatch(String isMatch) {
        this.isMatch = isMatch;
    }
}
