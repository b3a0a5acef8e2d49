/*
 * Declares two calls that finish through a Kotlin Continuation: one maps a content type, charset,
 * type info and value to OutgoingContent, and the other reads a ByteReadChannel into an object.
 */
package app.codec;

import io.ktor.http.content.OutgoingContent;
import io.ktor.http.ContentType;
import io.ktor.util.reflect.TypeInfo;

import io.ktor.utils.io.ByteReadChannel;

import java.nio.charset.Charset;

import kotlin.coroutines.Continuation;

/**
 * 入出力を各形式に変換します。
 */
public interface BodyConverter {
    Object decode(ContentType mediaTypes, Charset charset, TypeInfo type, Object response, Continuation<? super OutgoingContent> continuation);
    Object encode(Charset charset, TypeInfo type, ByteReadChannel buf, Continuation<Object> continuation);
}
