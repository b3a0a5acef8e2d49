/*
 * Declares a buffered byte source on top of Source and ReadableByteChannel. It offers typed reads,
 * string decoding, a streaming view and okio Buffer access. select matches upcoming bytes against
 * an Options set and returns an int.
 */
package v8;

import okio.Buffer;
import okio.ByteString;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface BufferedSourceReader extends Source, ReadableByteChannel {

    public abstract Buffer buffer();

    public abstract InputStream inputStream();

    public abstract boolean exhausted() throws IOException;

    public abstract void require(long byteCount) throws IOException;

    public abstract long bufferSize() throws IOException;

    public abstract byte readByte() throws IOException;

    public abstract short readShort() throws IOException;

    public abstract int readInt() throws IOException;

    public abstract byte[] readByteArray() throws IOException;

    public abstract ByteString readByteString() throws IOException;

    public abstract ByteString readByteString(long byteCount) throws IOException;

    /**
     * Takes the Options type from this package, whose list holds ByteStrings and whose trie is
     * built by Options.Companion.buildTrie.
     */
    public abstract int select(Options options) throws IOException;

    public abstract void skip(long byteCount) throws IOException;

    public abstract String readUtf8(long byteCount) throws IOException;

    public abstract String readUtf8Line() throws IOException;

    public abstract long readAll(Buffer sink) throws IOException;

    public abstract String readString(Charset charset) throws IOException;
}
