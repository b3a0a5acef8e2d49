package app.json

import kotlinx.serialization.json.Json

/**
 * The shared Json settings of the sign-in HTTP client's JSON negotiation: replies may carry
 * fields the app does not read, and defaults are written out.
 */
object JsonDefaults {
    @JvmField
    val json: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        isLenient = true
    }
}
