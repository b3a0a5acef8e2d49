/*
 * Stand-in for part of the SMS-check SDK behind jp.co.valvilio.pointpartner.sms_auth (not served by any registry):
 * only the members its screen and requests call. The pages' moves.
 */
package jp.co.valvilio.pointpartner.sms_auth;

/** The completion page's OK; the PIN page's "change the phone number". */
public interface SmsAuthNavigationCallback {
    void onAuthSuccess();

    void onBackToPhoneInput();
}
