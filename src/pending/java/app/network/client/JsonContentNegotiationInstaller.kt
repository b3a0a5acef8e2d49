package app.network.client

import app.codec.ContentFilter
import app.converter.JsonConverter
import app.json.JsonDefaults
import app.negotiation.ContentNegotiation
import app.net.MediaTypes

class JsonContentNegotiationInstaller : Function1<ContentNegotiation.Config, Unit> {
    /**
     * Registers the JSON converter, using the shared default Json settings, for application/json
     * content.
     */
    override fun invoke(apiClientProvider: ContentNegotiation.Config) {
        apiClientProvider.register(MediaTypes.Application.Json, JsonConverter(JsonDefaults.json), ContentFilter.INSTANCE)
    }
}
