package app.provider;

import app.config2.FetchCallback;

/**
 * Only stores the module passed in and adds no methods of its own.
 */
public final class RequestProvider implements RequestSource {
    public final RequestModule request;

    public RequestProvider(RequestModule request) {
        super();
        this.request = request;
    }
}
