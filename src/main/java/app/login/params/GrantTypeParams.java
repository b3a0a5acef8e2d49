/*
 * Adds the grant type of a client credentials request to its form parameters and does nothing with
 * the parsed response beyond a type cast.
 */
package app.login.params;

import auth.ApiRequestHandler;
import auth.AuthRequest;
import auth.ClientCredentialsRequest;
import app.request.BaseServiceRequest;
import app.response.GrantTypeResponse;
import edy.net.request.ApiResponse;

import java.util.Map;

public final class GrantTypeParams extends ApiRequestHandler {
    @Override // auth.ApiRequestHandler
    public final Map buildFormParams(Map map, AuthRequest authRequest) {
        // Passing any other AuthRequest subtype fails here with ClassCastException.
        ClientCredentialsRequest clientCredentialsRequest = (ClientCredentialsRequest) authRequest;
        map.put("grant_type", clientCredentialsRequest.grantType);
        BaseServiceRequest baseServiceRequest = (BaseServiceRequest) clientCredentialsRequest;
        return map;
    }

    @Override // auth.ApiRequestHandler
    public final void onResponseParsed(ApiResponse apiResponse) throws Exception {
        // A response of another type fails this cast and is thrown to the caller.
        GrantTypeResponse grantTypeResponse = (GrantTypeResponse) apiResponse;
    }
}
