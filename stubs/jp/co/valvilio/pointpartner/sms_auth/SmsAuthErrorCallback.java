/*
 * Stand-in for part of the SMS-check SDK behind jp.co.valvilio.pointpartner.sms_auth (not served by any registry):
 * only the members its screen and requests call. The screen that shows the check's error dialogs.
 */
package jp.co.valvilio.pointpartner.sms_auth;

/** Shows SmsAuthErrorDialogFragment. */
public interface SmsAuthErrorCallback {
}
