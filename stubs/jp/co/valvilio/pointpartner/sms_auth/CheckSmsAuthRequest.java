/*
 * Stand-in for part of the SMS-check SDK behind jp.co.valvilio.pointpartner.sms_auth (not served by any registry):
 * only the members its screen and requests call. One request of the check (stubs/server/duc/PointCardApi answers it).
 */
package jp.co.valvilio.pointpartner.sms_auth;

import com.android.volley.Request;
import com.android.volley.Response;

/** Whether the member needs the SMS check (and whether the service is open). */
public final class CheckSmsAuthRequest extends SmsAuthRequest {
    public CheckSmsAuthRequest(SmsAuthParams params, Response.Listener<SmsAuthResponse> listener,
            Response.ErrorListener errorListener) {
        super(params, listener, errorListener);
        setMethod(Request.Method.POST);
        setUrlPath("engine/api/SmsAuth/CheckEligibility/20180525");
    }
}
