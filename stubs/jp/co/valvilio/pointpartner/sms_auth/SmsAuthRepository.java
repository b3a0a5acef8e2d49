/*
 * Stand-in for part of the SMS-check SDK behind jp.co.valvilio.pointpartner.sms_auth (not served by any registry):
 * only the members its screen and requests call. Where the check's requests go.
 */
package jp.co.valvilio.pointpartner.sms_auth;

import com.android.volley.VolleyError;

/** The check's service. */
public interface SmsAuthRepository {
    /** One request's answer or failure. */
    interface Callback {
        void onSuccess(SmsAuthResponse response);

        void onError(VolleyError error);
    }
}
