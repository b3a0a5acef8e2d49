package core

import r10.one.auth.ServiceConfigSource
import r10.one.auth.ServiceConfiguration

/** Loads the sign-in service's configuration from its source, once per call. */
class ServiceConfigLoader(private val source: ServiceConfigSource) {

    suspend fun load(): ServiceConfiguration = source.load()
}
