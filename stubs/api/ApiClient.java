/*
 * Stand-in for part of the point-card SDK (not served by any registry): its requests of the member's information
 * and mail magazine at the partner service (stubs/server/duc/PointCardApi), on the manager's client and queue.
 */
package api;

import com.android.volley.Request;
import com.android.volley.Response;

import core.PointCardManager;
import core.PointPartnerRequest;
import jp.co.valvilio.pointpartner.barcode.api.model.MailMagazineResponse;
import jp.co.valvilio.pointpartner.barcode.api.model.UserInfo;

/** The partner service's member requests. */
public final class ApiClient {
    public static final ApiClient instance = new ApiClient();

    private ApiClient() {
    }

    /** The member takes the mail magazine chosen on the terms page. */
    public Request createMailMagazineRequest(Response.Listener<MailMagazineResponse> listener,
            Response.ErrorListener errorListener) {
        return new PointPartnerRequest<>(PointCardManager.instance.client(), Request.Method.POST,
                "engine/api/PointPartner/RegisterMailMagazine/20180525", MailMagazineResponse.class, listener, errorListener);
    }

    /** Whether the member's information at the partner is complete. */
    public Request createUserInfoRequest(Response.Listener<UserInfo> listener, Response.ErrorListener errorListener) {
        return new PointPartnerRequest<>(PointCardManager.instance.client(), Request.Method.GET,
                "engine/api/PointPartner/GetUserInfo/20180525", UserInfo.class, listener, errorListener);
    }
}
