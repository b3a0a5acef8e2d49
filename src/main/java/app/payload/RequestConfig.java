/*
 * Immutable holder for one request's endpoint, headers, body, params map and secure flag, all set
 * once in the constructor. The maps are assigned directly, so later changes made by the caller
 * show through.
 */
package app.payload;

import java.util.Map;

// File: RequestConfig.java
public final class RequestConfig {
    public final String endpoint;
    public final Map<String, String> headers;
    public final String body;
    public final Map<String, String> params;
    public final boolean secure;

    public RequestConfig(String endpoint, Map<String, String> headers, String body, Map<String, String> params, boolean secure) {
        this.endpoint = endpoint;
        this.headers = headers;
        this.body = body;
        this.params = params;
        this.secure = secure;
    }
}
