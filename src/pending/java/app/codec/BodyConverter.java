package app.codec;

import io.ktor.http.content.OutgoingContent;
import io.ktor.http.ContentType;
import app.type.TypeInfo;

import io.ktor.utils.io.ByteReadChannel;

import java.nio.charset.Charset;

import kotlin.coroutines.Continuation;

/**
 * 入出力を各形式に変換します。
 */
public interface BodyConverter {
    /**
     * These are Kotlin suspend functions seen from Java. The result may be the coroutine
     * suspension marker.
     */
    Object decode(MediaTypes mediaTypes, Charset charset, TypeInfo type, Object response, Continuation<? super Body> continuation);
    Object encode(Charset charset, TypeInfo type, ByteReadChannel buf, Continuation<Object> continuation);
}
