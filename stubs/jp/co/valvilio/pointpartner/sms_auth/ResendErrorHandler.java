/*
 * Stand-in for part of the SMS-check SDK behind jp.co.valvilio.pointpartner.sms_auth (not served by any registry):
 * only the members its screen and requests call. Hands a request's error to the presenter's callback.
 */
package jp.co.valvilio.pointpartner.sms_auth;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ResendErrorHandler implements Response.ErrorListener {
    private final SmsAuthRepository.Callback callback;

    public ResendErrorHandler(SmsAuthRepository.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onError(error);
    }
}
