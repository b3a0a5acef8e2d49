/*
 * Holds the URL and the form-encoded body that AuthCodec sends for authentication.
 */
package app.auth;

import edy.net.request.ApiRequest;

public final class AuthRequest extends ApiRequest {

    public final String body;

    public AuthRequest(String url, String body) {
        setUrl(url);
        this.body = body;
    }
}
