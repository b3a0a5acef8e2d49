/*
 * Stand-in for part of the SMS-check SDK behind jp.co.valvilio.pointpartner.sms_auth (not served by any registry):
 * only the members its screen and requests call. The presenter's screen.
 */
package jp.co.valvilio.pointpartner.sms_auth;

/** The check's screen (SmsAuthActivity). */
public interface SmsAuthView {
}
