package app.network

import app.channel.copy.ChannelCopyHelper
import kotlinx.coroutines.Job as CancellableJob
import app.coroutines.IoDispatchers
import io.ktor.http.content.OutgoingContent as Body
import app.net.Headers
import io.ktor.http.ContentType as MediaTypes
import io.ktor.utils.io.f_2
import io.ktor.utils.io.m_2
import io.ktor.utils.io.x_2

/**
 * データが読み取られたときに読み取ったバイト数を報告する body です。
 *
 * @property delegate デリゲートする [Body]。
 * @property callContext チャネルへの書き込みと進捗の報告で使用するコルーチンコンテキスト。
 * @property listener 読み取ったバイト数を報告するためのリスナー。
 */
class ProgressBody(
    private val delegate: Body,
    private val callContext: CancellableJob,
    private val listener: suspend (current: Long, total: Long) -> Unit,
) : Body.ChannelBody() {
    /**
     * Built from the delegate each time it is read, so every readChannel call copies from a fresh
     * source.
     */
    private val source get() = when (delegate) {
        is Body.ByteArrayBody -> f_2.a(delegate.readBytes())
        is Body.EmptyBody -> m_2.a_2.b.value
        is Body.ChannelBody -> delegate.readChannel()
        is Body.WritableBody -> x_2.a(
            IoDispatchers,
            callContext,
            true,
        ) {
            delegate.writeTo(it.u())
        }.b
    }

    /**
     * Length, type and trailers come straight from the delegate, so wrapping does not change them.
     */
    override fun contentLength(): Long? = delegate.contentLength()

    override fun contentType(): MediaTypes? = delegate.contentType()

    override fun trailers(): Headers? = delegate.trailers()

    /**
     * The total passed to the listener is the delegate's content length, which may be null when
     * the length is unknown.
     */
    override fun readChannel(): m_2 {
        return ChannelCopyHelper.copyChannel(
            source = source,
            scope = callContext,
            totalBytes = delegate.contentLength(),
            listener = listener,
        )
    }
}
