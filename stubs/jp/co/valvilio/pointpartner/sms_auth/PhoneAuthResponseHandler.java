/*
 * Stand-in for part of the SMS-check SDK behind jp.co.valvilio.pointpartner.sms_auth (not served by any registry):
 * only the members its screen and requests call. Hands a request's response to the presenter's callback.
 */
package jp.co.valvilio.pointpartner.sms_auth;

import com.android.volley.Response;

public final class PhoneAuthResponseHandler implements Response.Listener<SmsAuthResponse> {
    private final SmsAuthRepository.Callback callback;

    public PhoneAuthResponseHandler(SmsAuthRepository.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(SmsAuthResponse response) {
        callback.onSuccess(response);
    }
}
