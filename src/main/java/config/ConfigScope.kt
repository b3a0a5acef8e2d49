package config

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * The process-wide scope of the sign-in code's background work (configuration loading, session
 * refresh loops): IO threads, and one failed job does not cancel the others.
 */
object ConfigScope : CoroutineScope {
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO
}
