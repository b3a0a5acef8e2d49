/*
 * Builds the token URL from the service-name string resource and gets the client ID on the calling
 * thread. It then runs the blocking sign-in on a new named thread and posts the outcome back to
 * the main looper. There it fills an AuthTokenResponse and calls exactly one of the callbacks.
 */
package requester;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;

import app.auth2.ClientIdProviderKt;
import edy.net.request.ApiAsyncTask;
import fc.PasswordChargeApi;
import jp.belvevio.edyapp.R;
import requests.AuthTokenRequest;
import responses.AuthTokenResponse;

/**
 * Checks a member's ID and password at the sign-in service (its password grant, off the main
 * thread): the callbacks hear of the member's token, or of the refusal as an HTTP 400 answer.
 */
public final class CreditCardChargeRequester {
    private CreditCardChargeRequester() {
    }

    @SuppressWarnings("unchecked")
    public static void request(final Context context, final String loginId, final String password,
            final ApiAsyncTask.ApiAsyncTaskCallbacks callbacks) {
        final String tokenUrl = context.getString(R.string.service_name) + "/token";
        final String clientId = ClientIdProviderKt.ClientIdProvider();
        // Bound to the main looper rather than the caller's, so the callbacks run on the main
        // thread even when request is called from a worker.
        final Handler main = new Handler(Looper.getMainLooper());
        // Built once, before the thread starts, so onSuccess and onFailure get the same request
        // carrying loginId.
        final AuthTokenRequest request = new AuthTokenRequest(loginId);
        new Thread(() -> {
            final String idToken = PasswordChargeApi.signIn(tokenUrl, clientId, loginId, password);
            main.post(() -> {
                AuthTokenResponse response = new AuthTokenResponse();
                if (idToken != null) {
                    response.setSuccess(true);
                    response.setAccessToken(idToken);
                    callbacks.onSuccess(response, context, request);
                } else {
                    // A null token, whatever made signIn return it, is reported as HTTP 400, so
                    // callers cannot tell a refused password from another failure.
                    response.setSuccess(false);
                    response.setHttpResponseCode(HttpURLConnection.HTTP_BAD_REQUEST);
                    callbacks.onFailure(response, context, request);
                }
            });
        }, "member-password-check").start();
    }
}
