/*
 * A content-negotiation setup block that registers a kotlinx-serialization converter, built from
 * the shared JsonDefaults.json, for the JSON content type.
 */
package app.network.client

import io.ktor.client.plugins.contentnegotiation.JsonContentTypeMatcher
import io.ktor.serialization.kotlinx.KotlinxSerializationConverter
import app.json.JsonDefaults
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig
import io.ktor.http.ContentType

class JsonContentNegotiationInstaller : Function1<ContentNegotiationConfig, Unit> {
    override fun invoke(apiClientProvider: ContentNegotiationConfig) {
        // JsonContentTypeMatcher also accepts JSON subtypes such as "+json" types, not only
        // application/json.
        apiClientProvider.register(ContentType.Application.Json, KotlinxSerializationConverter(JsonDefaults.json), JsonContentTypeMatcher) {}
    }
}
