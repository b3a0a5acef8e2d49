/*
 * Declares a byte sink that takes data from an okio Buffer, can be flushed and closed, and exposes
 * a Timeout.
 */
package v8;

import okio.Buffer;
import okio.Timeout;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public interface Sink extends Closeable, Flushable {

    /**
     * byteCount tells how many bytes to take from source, not the sink's capacity.
     */
    public abstract void write(final Buffer source, final long byteCount) throws IOException;

    @Override
    public abstract void flush() throws IOException;

    public abstract Timeout timeout();

    @Override
    public abstract void close() throws IOException;
}
