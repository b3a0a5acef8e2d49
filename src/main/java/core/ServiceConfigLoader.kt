package core

import app.auth.request.DefaultAuthHolder
import app.auth.support.ResponseDecoder
import r10.one.auth.CatConfiguration
import r10.one.auth.ServiceConfigSource
import r10.one.auth.ServiceConfiguration
import r10.one.auth.internal.ServiceConfigurationDocumentModel

/** Loads the sign-in service's configuration from its source, once per call. */
class ServiceConfigLoader(private val source: ServiceConfigSource) {

    suspend fun load(): ServiceConfiguration = source.load()

    /**
     * The configuration a load of this source kept in the sign-in preferences (under the service's
     * base URL), or null when none is kept or it no longer decodes.
     */
    fun cached(): ServiceConfiguration? {
        val table = DefaultAuthHolder.defaultInstance.table ?: return null
        return try {
            when (source) {
                is ServiceConfigSource.WrappedFromUrl ->
                    table.getString(source.baseUrl, null)?.let { ResponseDecoder.decode(CatConfiguration.serializer(), it) }
                is ServiceConfigSource.OpenID ->
                    table.getString(source.baseUrl, null)?.let { ResponseDecoder.decode(ServiceConfigurationDocumentModel.serializer(), it) }
                else -> null
            }
        } catch (e: Exception) {
            null
        }
    }
}
