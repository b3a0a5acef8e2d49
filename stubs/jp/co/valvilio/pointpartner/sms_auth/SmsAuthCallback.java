/*
 * Stand-in for part of the SMS-check SDK behind jp.co.valvilio.pointpartner.sms_auth (not served by any registry):
 * only the members its screen and requests call. What the check's pages ask of the screen.
 */
package jp.co.valvilio.pointpartner.sms_auth;

/** The phone and PIN pages' buttons. */
public interface SmsAuthCallback {
    void requestPhoneAuth(String phoneNumber);

    void resendSms();

    void submitPin(String pinCode);
}
