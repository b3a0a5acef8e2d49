package app.converter;

import app.http.body.OutgoingBody;
import io.ktor.http.ContentType;
import app.reflect.TypeInfo;

import io.ktor.utils.io.m_2;

import java.nio.charset.Charset;

import kotlin.coroutines.Continuation;

/**
 * Converts values from and to message bodies.
 */
public interface BodyConverter {

    /**
     * Takes a continuation, so Kotlin callers invoke this as a suspending function.
     */
    Object decode(Charset charset, TypeInfo type, m_2 source, Continuation<Object> continuation);

    OutgoingBody encode(MediaTypes contentType, Charset charset, TypeInfo type, Object value);

}
