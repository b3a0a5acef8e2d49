package app.json

import kotlinx.serialization.json.Json

/**
 * The one Json configuration of the sign-in code: unknown keys in service replies are skipped,
 * and nulls and defaults are kept out of what is sent.
 */
object JsonHolder {
    @JvmStatic
    val json: Json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        isLenient = true
    }
}
