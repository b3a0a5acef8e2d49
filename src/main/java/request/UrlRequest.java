package request;

import edy.net.request.ApiRequest;

/**
 * A request to a plain page URL whose form body the request handler writes (the top page's urgent notice,
 * app.http.request.FormJsonRequestHandler).
 */
public class UrlRequest extends ApiRequest {
    private static final long serialVersionUID = 1L;
}
