/*
 * Copies a byte channel into a new one produced by a writer coroutine on the IO dispatchers,
 * reporting progress to the listener after each read. A pooled buffer is borrowed for the whole
 * copy and returned in finally, even if reading or the listener throws.
 */
package app.channel.copy

import coroutines.IoDispatchers
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.writer
import app.pool.BufferPool
import kotlin.coroutines.CoroutineContext

object ChannelCopyHelper {

    /**
     * Copies this channel into a new channel and reports the copied and expected byte counts to [listener].
     */
    fun ByteReadChannel.copyChannel(
        context: CoroutineContext,
        limit: Long?,
        listener: suspend (totalBytesCopied: Long, totalBytesExpected: Long) -> Unit
    ) = IoDispatchers.writer(context, autoFlush = true) {
        val byteArrayPool = BufferPool.bufferPool
        val buffer = byteArrayPool.acquire()
        try {
            // A null limit is reported to the listener as -1 expected bytes.
            val expectedBytes = limit ?: -1
            var totalBytes = 0L
            while (this@copyChannel.isClosedForRead.not()) {
                val bytesRead = this@copyChannel.readAvailable(buffer, 0, buffer.size)
                channel.i(buffer, bytesRead)
                totalBytes += bytesRead
                listener(totalBytes, expectedBytes)
            }
            // The source's close cause, null on a normal close, is passed on so the new channel
            // ends the same way.
            this@copyChannel.closedCause.also {
                channel.close(it)
                // When the source closed normally and the total is still zero, the listener gets
                // one (0, expected) call so that empty input is also reported.
                if (it == null && totalBytes == 0L) {
                    listener(totalBytes, expectedBytes)
                }
            }
        } finally {
            byteArrayPool.release(buffer)
        }
    }.channel
}
