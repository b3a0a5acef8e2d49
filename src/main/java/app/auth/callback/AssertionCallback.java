package app.auth.callback;

import r10.one.auth.ClientAssertion;

/**
 * Callback for async client assertion retrieval.
 */
public interface AssertionCallback {
    /**
     * Delivers the assertion; the coroutine-backed implementation accepts only one call.
     */
    void onAssertionReady(ClientAssertion assertion);
}
