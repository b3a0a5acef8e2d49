/*
 * Stand-in for part of the SMS-check SDK behind jp.co.valvilio.pointpartner.sms_auth (not served by any registry):
 * only the members its screen and requests call. One request of the check (stubs/server/duc/PointCardApi answers it).
 */
package jp.co.valvilio.pointpartner.sms_auth;

import com.android.volley.Request;
import com.android.volley.Response;

/** Checks the PIN the member typed. */
public final class PinAuthRequest extends SmsAuthRequest {
    public PinAuthRequest(SmsAuthParams params, Response.Listener<SmsAuthResponse> listener,
            Response.ErrorListener errorListener, String value) {
        super(params, listener, errorListener);
        setMethod(Request.Method.POST);
        setUrlPath("engine/api/SmsAuth/VerifyPin/20180525");
        setBodyParam("pin_code", value);
    }
}
