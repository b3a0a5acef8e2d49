/*
 * Builds the form fields of a login request from an EdyServiceRequest: client id and secret,
 * device id, user id, an opts string and a JSON response format. The extra request parameters are
 * returned as given, and response handling only casts the response.
 */
package app.login.params;

import app.charge.FelicaHelper;
import app.request2.EdyServiceRequest;
import edy.net.request.ApiResponse;
import auth.ApiRequestHandler;
import auth.AuthRequest;
import app.response.PnpLoginResponse;

import java.util.HashMap;
import java.util.Map;

public final class PnpLoginParams extends ApiRequestHandler {
    @Override // auth.ApiRequestHandler
    public final Map addRequestParams(HashMap hashMap, AuthRequest authRequest) {
        EdyServiceRequest edyServiceRequest = (EdyServiceRequest) authRequest;
        return hashMap;
    }

    @Override // auth.ApiRequestHandler
    public final Map buildFormParams(Map map, AuthRequest authRequest) {
        EdyServiceRequest edyServiceRequest = (EdyServiceRequest) authRequest;
        map.put("pnpClientId", edyServiceRequest.clientId);
        map.put("pnpClientSecret", edyServiceRequest.clientSecret);
        map.put("deviceId", edyServiceRequest.userId);
        // The token is both sent as userid and tested as an Edy number to choose the edyno flag.
        String token = edyServiceRequest.token;
        map.put("userid", token);
        // opts is one string of the form permission=<value>&edyno=on, where edyno is on only when
        // FelicaHelper.isValidEdyNo accepts the token; 128 is just the builder's starting
        // capacity.
        map.put("opts", new StringBuilder(128).append("permission=").append(edyServiceRequest.listener.getOuterIf()).append("&edyno=").append(FelicaHelper.isValidEdyNo(token) ? "on" : "off").toString());
        map.put("responseFormat", "json");
        return map;
    }

    @Override // auth.ApiRequestHandler
    public final void onResponseParsed(ApiResponse apiResponse) throws Exception {
        PnpLoginResponse pnpLoginResponse = (PnpLoginResponse) apiResponse;
    }
}
