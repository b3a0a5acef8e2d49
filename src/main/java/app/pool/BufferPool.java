package app.pool;

import io.ktor.utils.io.pool.DefaultPool;

/**
 * Shared pool of byte buffers.
 * <ul>
 *   <li>Each buffer size is 4096 bytes.</li>
 * </ul>
 */
final public class BufferPool {
    //region fields
    final public static DefaultPool<byte[]> buffers = new DefaultPool<byte[]>(128) {
        // Each created buffer is a fresh 4096-byte array, zero-filled by Java.
        @Override
        final public byte[] produceInstance() {
            return new byte[4096];
        }
    };
    //endregion
}
