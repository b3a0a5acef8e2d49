/*
 * Base class for authenticated point API calls. The constructor copies the domain and access token
 * from the client, so the client must already hold both. Both the success path and the
 * network-error path turn an RPCSDKException into a new one that carries this request and the
 * NetworkResponse.
 */
package jp.co.valvilio.sdtd.pointcard.sdk.api.io;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jp.co.valvilio.api.core.BaseRequest;

public abstract class RPCSDKBaseRequest<T> extends BaseRequest<T> {
	public RPCSDKBaseRequest(RPCSDKClient sdkClient,
                             Response.Listener<T> listener,
                             Response.ErrorListener errorListener) {
		super(listener, errorListener);
		setDomain(sdkClient.getDomain());
		// If the client has no token, string concatenation gives the header value "OAuth2 null".
		setToken(sdkClient.getAccessToken());

	}

    @Override
    public VolleyError parseNetworkError(VolleyError volleyError) {
        // Only error responses that include a body are inspected; any other error is returned
        // unchanged.
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            try {
                // The bytes are decoded using the charset taken from the response headers.
                String jsonString = new String(volleyError.networkResponse.data,
                        getResponseCharset(volleyError.networkResponse).name());
                JsonObject responseRootItem = JsonParser.parseString(jsonString).getAsJsonObject();
                // This returns normally when the body has no error shape, and the original
                // volleyError is then returned below.
                RequestUtils.checkJsonError(responseRootItem);
            } catch (RPCSDKException e) {
                // Rewrap so the error carries this request and the network response
                return new RPCSDKException(e.getErrorCode(), e.getMessage(), this, volleyError.networkResponse, e);
            } catch (Exception e) {
                // A body that is not JSON, or whose root is not an object, ends up here; the
                // original error is returned.
                e.toString();
            }
        }
        return volleyError;
    }

    @Override public T parseResponse(NetworkResponse response) throws Exception {
        try {
            // Other exception types pass through unchanged; only RPCSDKException is rebuilt,
            // keeping its code and message.
            return super.parseResponse(response);
        } catch (RPCSDKException e) {
            // Rewrap so the error carries this request and the network response
            throw new RPCSDKException(e.getErrorCode(), e.getMessage(), this, response, e);
        }
    }

    public void setToken(Object token) {
        setHeader("Authorization", "OAuth2 " + token);
    }
}
