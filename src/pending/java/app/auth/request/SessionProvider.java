/*
 * Exposes a request payload and a response payload through two getters.
 */
package app.auth.request;

import app.auth.payload.RequestPayload;
import app.auth.payload.ResponsePayload;

public interface SessionProvider {
    ResponsePayload getResponse();
    RequestPayload  getRequest();
}
