package config

import core.ServiceConfigLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import r10.one.auth.ServiceConfiguration

/**
 * Keeps the sign-in service's configuration once loaded. [state] holds it (the one kept by an earlier load, or null until the
 * first load succeeds); [fetchWithRetries] gives the kept one or loads it, trying [attempts] times with
 * a doubling pause, and rethrows the last failure. Concurrent callers share one load.
 */
class ConfigCache(
    val scope: CoroutineScope,
    private val loader: ServiceConfigLoader,
    private val attempts: Int = 3,
    private val firstPauseMillis: Long = 200L,
) {
    /** Starts from the configuration an earlier load kept, so a new client knows the endpoints at once. */
    private val mutableState = MutableStateFlow<ServiceConfiguration?>(loader.cached())
    val state: StateFlow<ServiceConfiguration?> = mutableState
    private val mutex = Mutex()

    suspend fun fetchWithRetries(): ServiceConfiguration {
        mutableState.value?.let { return it }
        return mutex.withLock {
            mutableState.value?.let { return@withLock it }
            var pause = firstPauseMillis
            var attempt = 1
            while (true) {
                try {
                    val config = loader.load()
                    mutableState.value = config
                    return@withLock config
                } catch (e: Exception) {
                    if (attempt >= attempts) {
                        throw e
                    }
                }
                delay(pause)
                pause *= 2
                attempt++
            }
            @Suppress("UNREACHABLE_CODE")
            throw IllegalStateException()
        }
    }
}
