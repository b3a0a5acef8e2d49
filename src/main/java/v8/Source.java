/*
 * Declares a closable byte source that reads into an okio Buffer and exposes a Timeout.
 */
package v8;

import okio.Buffer;
import okio.Timeout;

import java.io.Closeable;
import java.io.IOException;

public interface Source extends Closeable {

    public abstract long read(final Buffer sink, final long byteCount) throws IOException;

    public abstract Timeout timeout();
}
