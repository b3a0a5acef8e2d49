package jp.co.valvilio.api.rae.engine;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

/**
 * An OAuth error reply of the token endpoints ("error" + "error_description"), thrown by
 * RequestUtils.throwIfError; the request and its network response may be null.
 */
public class OAuthException extends VolleyError {
    private final String mError;
    private final String mErrorDescription;
    private final Request<?> mRequest;

    public OAuthException(String error, String errorDescription, Request<?> request, NetworkResponse networkResponse) {
        super(networkResponse);
        mError = error;
        mErrorDescription = errorDescription;
        mRequest = request;
    }

    public String getError() {
        return mError;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }

    public Request<?> getRequest() {
        return mRequest;
    }

    @Override
    public String getMessage() {
        return mError + ": " + mErrorDescription;
    }
}
