/*
 * Stand-in for part of the SMS-check SDK behind jp.co.valvilio.pointpartner.sms_auth (not served by any registry):
 * only the members its screen and requests call. The service'\''s answer (SmsAuthRequest reads it).
 */
package jp.co.valvilio.pointpartner.sms_auth;

import java.io.Serializable;

/** The SMS service'\''s answer: its result status (SUCCESS, MAINTENANCE, ...), detail, the member'\''s check and lock. */
public final class SmsAuthResponse implements Serializable {
    private String resultStatus;
    private String resultDetail;
    private String authStatus;
    private int lockCountdown;
    private String lockType;

    /** The result status (the SDK'\''s screens call it the status). */
    public String getStatus() {
        return resultStatus;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public void setResultDetail(String resultDetail) {
        this.resultDetail = resultDetail;
    }

    /** AUTHENTICATED when the member'\''s phone was checked before, REQUIRED when not. */
    public String getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(String authStatus) {
        this.authStatus = authStatus;
    }

    public void setLockCountdown(int lockCountdown) {
        this.lockCountdown = lockCountdown;
    }

    public void setLockType(String lockType) {
        this.lockType = lockType;
    }
}
