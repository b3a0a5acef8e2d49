package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.AutoChargeSettings;

import proguard.annotation.KeepClassMembers;

/**
 * オートチャージ初期情報のレスポンスデータ
 */
@KeepClassMembers
public class AutoChargeInitResultBean extends AutoChargeSettings {

    /**
     * This is Boolean rather than boolean, so null means the key was absent, which is distinct
     * from false.
     */
    private Boolean acEnabled;
    private String chargeType;
    /** The charge session of a run that is to charge (absent when the balance is above the threshold). */
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(final String param) {
        sessionId = param;
    }

    public Boolean getAcEnabled() {
        return acEnabled;
    }

    public String getChargeType() {
        return chargeType;
    }

    /**
     * These setters carry no JSONHint, so ProGuard must keep the member names for the JSON keys to
     * match.
     */
    public void setAcEnabled(final Boolean param) {
        acEnabled = param;
    }

    public void setChargeType(final String param) {
        chargeType = param;
    }
}
