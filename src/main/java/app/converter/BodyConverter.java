/*
 * Declares a two-way conversion between typed values and bodies: decode reads from a byte channel,
 * encode builds outgoing content.
 */
package app.converter;

import io.ktor.http.ContentType;
import io.ktor.http.content.OutgoingContent;
import io.ktor.util.reflect.TypeInfo;

import io.ktor.utils.io.ByteReadChannel;

import java.nio.charset.Charset;

import kotlin.coroutines.Continuation;

/**
 * Converts values from and to message bodies.
 */
public interface BodyConverter {

    /**
     * The Continuation lets decoding suspend while the channel is read.
     */
    Object decode(Charset charset, TypeInfo type, ByteReadChannel source, Continuation<Object> continuation);

    OutgoingContent encode(ContentType contentType, Charset charset, TypeInfo type, Object value);

}
