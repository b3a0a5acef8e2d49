/*
 * Abstract base for handlers that process a request into a response and parse raw bytes, reporting
 * through success or failure callbacks.
 */
package app.transport;

import analytics.internal.FailureCallback;
import analytics.internal.HandlerRequest;
import analytics.internal.HandlerResponse;
import analytics.internal.SuccessCallback;

public abstract class MessageHandler {

    public abstract void process(HandlerRequest request, HandlerResponse response);

    public abstract void parse(byte[] data, SuccessCallback success, FailureCallback failure);

}
