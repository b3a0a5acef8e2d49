/*
 * Adapts AssertionCallback to a Kotlin coroutine. onAssertionReady resumes the stored Continuation
 * with the assertion as a successful result, so each instance must receive exactly one assertion.
 */
package app.auth.callback;

import kotlin.Result;
import kotlin.coroutines.Continuation;

import r10.one.auth.ClientAssertion;

public final class AssertionContinuationCallback implements AssertionCallback {

    public final Continuation<ClientAssertion> continuation;

    public AssertionContinuationCallback(Continuation<ClientAssertion> continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onAssertionReady(ClientAssertion clientAssertion) {
        this.continuation.resumeWith(clientAssertion);
    }
}
