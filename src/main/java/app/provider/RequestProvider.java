/*
 * Keeps the StartupChecker passed at construction as a FetchCallback implementation; no callback
 * methods are overridden here.
 */
package app.provider;

import app.config2.FetchCallback;

public final class RequestProvider implements FetchCallback {
    public final StartupChecker request;

    public RequestProvider(StartupChecker request) {
        super();
        this.request = request;
    }
}
