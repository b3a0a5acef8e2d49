package app.api.json.request;

import android.content.Context;

import net.arnx.jsonic.JSONHint;

import app.api.json.ServiceRequest;
import payment.model.CvvInput;

/**
 * The card-token service's request for a CVV token: the calling app (its package name), the time
 * the request started and the security code. Sent as a JSON body by JsonApiHandler.
 */
public class TimestampedRequest extends ServiceRequest {

    private final CvvInput input;

    public TimestampedRequest(Context context, String url, String requestStartDate, CvvInput input) {
        super(context.getPackageName(), requestStartDate);
        setUrl(url);
        this.input = input;
    }

    @JSONHint(name = "securityCode")
    public String getSecurityCode() {
        return input == null ? null : input.getCvv();
    }
}
