/*
 * Declares a buffered byte sink on top of Sink and WritableByteChannel. Each write method returns
 * a BufferedSink so that calls can be chained. buffer exposes the okio Buffer, and flush is
 * redeclared from Sink.
 */
package v8;

import okio.Buffer;
import okio.ByteString;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

public interface BufferedSink extends Sink, WritableByteChannel {

    public abstract Buffer buffer();

    public abstract BufferedSink write(ByteString byteString) throws IOException;

    public abstract BufferedSink write(byte[] source) throws IOException;

    public abstract BufferedSink writeUtf8(String string) throws IOException;

    public abstract BufferedSink writeByte(int b) throws IOException;

    public abstract BufferedSink writeShort(int s) throws IOException;

    public abstract BufferedSink writeInt(int i) throws IOException;

    /**
     * Parameters come in the order offset, count, array, not the array-first order used by
     * write(byte[]).
     */
    public abstract BufferedSink writeBytes(int offset, int byteCount, byte[] source) throws IOException;

    public abstract BufferedSink writeLong(long v) throws IOException;

    public abstract BufferedSink writeDecimalLong(long v) throws IOException;

    /**
     * Returns a long, not the sink, so it cannot be chained like the other writes.
     */
    public abstract long writeAll(Source source) throws IOException;

    public abstract BufferedSink emitCompleteSegments() throws IOException;

    @Override
    public abstract void flush() throws IOException;
}
