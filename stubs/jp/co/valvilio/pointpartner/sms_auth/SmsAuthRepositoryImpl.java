/*
 * Stand-in for part of the SMS-check SDK behind jp.co.valvilio.pointpartner.sms_auth (not served by any registry):
 * only the members its screen and requests call. The check's service: its parameters and request queue.
 */
package jp.co.valvilio.pointpartner.sms_auth;

import com.android.volley.RequestQueue;

/** Requests go on the queue with the parameters. */
public final class SmsAuthRepositoryImpl implements SmsAuthRepository {
    public final SmsAuthParams params;
    public final RequestQueue requestQueue;

    public SmsAuthRepositoryImpl(SmsAuthParams params, RequestQueue requestQueue) {
        this.params = params;
        this.requestQueue = requestQueue;
    }
}
