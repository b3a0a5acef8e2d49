@file:JvmName("Decoding")

package decoding

import app.auth.support.ResponseDecoder
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement

/**
 * Runs [block] on the artifacts of a reply. An artifact that is absent or not of the expected shape
 * (a cast of a missing entry, a failed decode) is reported as NoSuchElementException, the one error
 * callers handle for "not in the reply".
 */
inline fun <T, R> T.catchingNotFound(block: (T) -> R): R =
    try {
        block(this)
    } catch (e: NullPointerException) {
        throw NoSuchElementException("Artifact is missing").apply { initCause(e) }
    } catch (e: ClassCastException) {
        throw NoSuchElementException("Artifact has an unexpected type").apply { initCause(e) }
    } catch (e: SerializationException) {
        throw NoSuchElementException("Artifact cannot be read: ${e.message}").apply { initCause(e) }
    }

/** Decodes one artifact of a reply with the sign-in code's Json settings. */
fun <T> decode(deserializer: DeserializationStrategy<T>, element: JsonElement): T =
    ResponseDecoder.decode(deserializer, element)
