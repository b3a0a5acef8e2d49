/*
 * Stand-in for part of the point-card SDK (not served by any registry): a request of the partner service that the
 * SDK's RPCSDKClient does not make (barcode, member information, mail magazine), sent like its own requests
 * (RPCSDKBaseRequest: the client's domain and the member's token) and read with Gson.
 */
package core;

import com.android.volley.Response;
import com.google.gson.Gson;

import jp.co.valvilio.sdtd.pointcard.sdk.api.io.RPCSDKBaseRequest;
import jp.co.valvilio.sdtd.pointcard.sdk.api.io.RPCSDKClient;

/** method + path on the client's domain; the reply is read into {@code type}. */
public final class PointPartnerRequest<T> extends RPCSDKBaseRequest<T> {
    private final Class<T> type;

    public PointPartnerRequest(RPCSDKClient client, int method, String path, Class<T> type,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(client, listener, errorListener);
        this.type = type;
        setMethod(method);
        setUrlPath(path);
    }

    @Override
    public T parseResponse(String response) {
        return new Gson().fromJson(response, type);
    }
}
