/*
 * Stand-in for part of the SMS-check SDK behind jp.co.valvilio.pointpartner.sms_auth (not served by any registry):
 * only the members its screen and requests call. The check's entry: asks the service whether the member needs it.
 */
package jp.co.valvilio.pointpartner.sms_auth;

import services.SmsAuthServices;

/** The SMS check. */
public final class SmsAuthManager {
    public static final SmsAuthManager INSTANCE = new SmsAuthManager();

    private SmsAuthManager() {
    }

    /** The screen hears whether the member needs the check (onResponse) or why it can't be known (onError). */
    public void checkSmsAuth(final SmsAuthRequest.Listener screen) {
        SmsAuthServices.getRepository().requestQueue.add(new CheckSmsAuthRequest(SmsAuthServices.getParams(),
                screen::onResponse, screen::onError));
    }
}
