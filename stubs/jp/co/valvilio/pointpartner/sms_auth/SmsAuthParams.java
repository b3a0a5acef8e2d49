/*
 * Stand-in for part of the SMS-check SDK behind jp.co.valvilio.pointpartner.sms_auth (not served by any registry):
 * only the members its screen and requests call. What every request of the check sends.
 */
package jp.co.valvilio.pointpartner.sms_auth;

/** The service'\''s domain, the member'\''s token and the app'\''s identity. */
public final class SmsAuthParams {
    public final String domain;
    public final String token;
    public final String appId;
    public final String appKey;
    public final String appVersion;
    public final String deviceId;

    public SmsAuthParams(String domain, String token, String appId, String appKey, String appVersion, String deviceId) {
        this.domain = domain;
        this.token = token;
        this.appId = appId;
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.deviceId = deviceId;
    }
}
