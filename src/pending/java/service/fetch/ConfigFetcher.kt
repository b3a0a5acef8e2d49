/*
 * Keeps the latest value produced by a suspending provider in a state flow, which one background
 * coroutine started at construction fills. That coroutine first fetches with up to five attempts
 * and growing pauses. After that it waits on a one-slot wakeup channel and refetches with up to
 * three quick attempts each time it is signalled. awaitValue returns the stored value at once, or
 * signals the channel and waits up to 30 seconds for one. A failed fetch leaves the previous value
 * in place, and close cancels the coroutine.
 */
package service.fetch

import app.auth.request.FetchFunctionRef
import app.auth.request.InvalidRequestException
import app.auth.request.SignatureAuthError
import app.auth.request.TimeoutException
import util.firstMatching
import java.io.Closeable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.onClosed
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Fetches a value in the background and serves the last fetched one.
 * Callers wait for a fetch only while no value has been fetched yet.
 */
internal class ConfigFetcher<T>(coroutineScope: CoroutineScope, provider: FetchFunctionRef) : Closeable {
    /**
     * Null means nothing has been fetched yet; it is never set back to null, so once filled,
     * awaitValue always takes its first return.
     */
    private val state = MutableStateFlow<T?>(null)
    /**
     * With one slot, trySend fails quietly while a wakeup is already pending, so many waiting
     * callers trigger only one refetch.
     */
    private val wakeupChannel = Channel<Unit>(1)
    @Suppress("UNCHECKED_CAST")
    private val provider: suspend () -> T = provider as suspend () -> T
    private val job: Job
    private val resourceName: String = "service configuration"

    /** Throws [TimeoutException] if no value is available within 30 seconds. */
    @Throws(TimeoutException::class)
    suspend fun awaitValue(): T {
        // happy path
        state.value?.let {
            @Suppress("UNCHECKED_CAST")
            return it as T
        }
        // wakeup background task
        wakeupChannel.trySend(Unit)
            .onClosed { throw IllegalArgumentException("wakeupChannel should never be closed", it) }
        // wait for a value if needed
        val result = withTimeoutOrNull(30_000L) {
            while (state.firstMatching { it != null } == null) {
            }
            state.firstMatching { it != null }
        }
        // The result is null only when the 30-second limit ran out.
        return result ?: throw TimeoutException("Timeout while waiting for background fetching of $resourceName")
    }

    private suspend fun fetchWithRetries(): T? {
        val maxRetries = 5
        var attemptNum = 1
        var backoff = 500L
        while (true) {
            try {
                // A hanging provider counts as a failed attempt: the 60-second timeout throws a
                // cancellation exception, which the Exception branch catches and retries.
                return withTimeout(60_000L) { provider() }
            } catch (e: SignatureAuthError) {
                // not retried
                return null
            } catch (e: InvalidRequestException) {
                // not retried
                return null
            } catch (e: Exception) {
                if (attemptNum >= maxRetries) {
                    // retry budget exhausted
                    return null
                }
            }
            // Pauses double to 500, 1000, 2000 and 4000 ms, so five failures spend 7.5 seconds
            // waiting on top of the attempts.
            delay(backoff)
            backoff *= 2
            attemptNum++
        }
    }

    private suspend fun retryFetch(): T? {
        // at most three attempts
        val maxRetries = 4
        var attemptNum = 1
        while (true) {
            try {
                return withTimeout(60_000L) { provider() }
            } catch (e: Exception) {
                // Three failures move the count from 1 to 2, 3 and then 4, which breaks the loop;
                // there is no pause between attempts.
                attemptNum += 1
                if (attemptNum >= maxRetries) {
                    break
                }
            }
        }
        return null
    }

    override fun close() {
        // The channel stays open, so a later awaitValue with no stored value still sends a wakeup
        // but ends in TimeoutException.
        job.cancel()
    }

    /**
     * Placed after the property declarations so that state, channel and provider are already set
     * when the coroutine starts.
     */
    init {
        job = coroutineScope.launch {
            try {
                fetchWithRetries()?.let { value ->
                    state.value = value
                }
            } catch (e: Throwable) {
                // errors are ignored; the next wakeup fetches again
            }
            while (isActive) {
                try {
                    // On cancellation, receive throws, the catch below swallows it, and the
                    // isActive check then ends the loop.
                    wakeupChannel.receive()
                    retryFetch()?.let { value ->
                        state.value = value
                    }
                } catch (e: Throwable) {
                    // errors are ignored
                }
            }
        }
    }
}
