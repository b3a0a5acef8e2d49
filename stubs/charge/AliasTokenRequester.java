/*
 * Stand-in for the alias-token request of the sign-in engine library (jp.co.valvilio.api.rae,
 * not served by any registry). It is asked only with the token of an account shared by the sign-on
 * host (xb.AccountHelper.requestToken), which this device never has: the engine has no shared session
 * to make an alias token from and answers with its refusal.
 */
package charge;

import authapi.AuthRequest;
import jp.co.valvilio.api.rae.engine.c_2;
import requesterror.RequestFailedException;

public final class AliasTokenRequester {
    private AliasTokenRequester() {
    }

    /** Asks an alias token for the named service; no shared session here, so the request fails. */
    public static void request(String service, AuthRequest.ResultListener listener) {
        listener.onFailure(new RequestFailedException(new c_2("no shared session for " + service)));
    }
}
