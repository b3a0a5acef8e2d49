package app.auth.request;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import r10.one.auth.ArtifactResponse;
import r10.one.auth.idtoken.IDToken;

/**
 * Each Object-returning method follows the Kotlin coroutine calling form: it takes a Continuation
 * and may return a suspension marker instead of the value.
 */
public interface AuthSession {
    Object exchangeArtifact(ArtifactJsonBuilder artifactJsonBuilder, Continuation<? super ArtifactResponse> continuation);
    Object finish(Continuation<? super Unit> continuation);
    IDToken getIdToken();
    Object begin(Continuation<? super kotlin.Unit> continuation);
}
