/*
 * Base type for an HTTP message body built on Ktor types. It has four abstract variants: no
 * content, a byte array, a readable channel, or a body written into a channel by writeTo. Content
 * type and length default to null and trailers to empty headers, and subclasses override what they
 * can supply.
 */
package app.http.body;

import io.ktor.http.ContentType;
import io.ktor.http.Headers;

import io.ktor.utils.io.ByteReadChannel;
import io.ktor.utils.io.ByteWriteChannel;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public abstract class Body {

    public abstract static class EmptyBody extends Body {
    }

    public abstract static class ByteArrayBody extends Body {

        public abstract byte[] readBytes();
    }

    public abstract static class ChannelBody extends Body {

        public abstract ByteReadChannel readChannel();
    }

    public abstract static class WritableBody extends Body {

        /**
         * Takes a Kotlin Continuation, so Kotlin sees it as a suspend function. The Object
         * returned is either the result or the coroutine suspension marker.
         */
        public abstract Object writeTo(ByteWriteChannel byteWriteChannel, Continuation<? super Unit> continuation);
    }

    public ContentType contentType() {
        return null;
    }

    public Long contentLength() {
        return null;
    }

    /**
     * Defaults to the shared empty Headers instance rather than null.
     */
    public Headers trailers() {
        return Headers.Companion.getEmpty();
    }
}
